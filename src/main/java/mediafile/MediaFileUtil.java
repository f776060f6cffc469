package mediafile;

import com.syvoria.unica.AppController;

import java.io.File;

/** Where the app keeps its media files: one folder per kind under the app's external files. */
public class MediaFileUtil {

    public enum MediaType { DHAppLogo }

    public static String buildMediaPath(MediaType type, String name) {
        File dir = new File(AppController.getInstance().getExternalFilesDir(null), type.name());
        dir.mkdirs();
        return new File(dir, name).getPath();
    }
}
