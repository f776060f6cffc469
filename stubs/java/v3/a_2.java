package v3;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the app-instance id provider that Connect names by its shrunk name v3.a_2
 * (b(context) gives the provider, a() the id). Connect uses the id as the client's MAC when the
 * device preference mode_crypt_instance_id is set. The id is random, made once and kept in the
 * app's preferences, so it stays the same for this installation.
 */
public class a_2 {
    private static a_2 instance;
    private final SharedPreferences prefs;

    private a_2(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized a_2 b(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    public String a() {
        String id = prefs.getString("id", null);
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            id = sb.toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
