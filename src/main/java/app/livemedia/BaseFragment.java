package app.livemedia;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What the live and playback screens share: their play windows and the container that holds them,
 * the listener of those windows, a handler for work posted back to the UI, the message shown over
 * the video, toasts, and the hooks for rotation and for leaving the screen.
 */
public class BaseFragment extends Fragment {
    /**
     * Filled by the subclasses; this class never adds or removes windows.
     */
    protected List playWindows = new ArrayList();
    protected LCOpenSDK_EventListener windowListener;
    protected ViewGroup windowContainer;
    /** Null until onPlayWindowsReady; the subclasses skip what they would post before that. */
    protected Handler taskHandler;
    protected TextView playMsgText;

    /** Called once the play windows exist and have their listeners. */
    protected void onPlayWindowsReady() {
        // Bound to the main looper, so anything posted to it runs on the UI thread, whichever
        // thread posts it.
        taskHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change is passed on, not only rotations, so an override should check
        // config.orientation itself.
        onOrientationChanged(newConfig);
    }

    protected void onOrientationChanged(Configuration config) {
    }

    /** Landscape shows the video on the whole screen, without the status and action bars. */
    protected void onEnterLandscape() {
        // Call only while attached: getActivity() is null otherwise and this throws.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = actionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    protected void onExitLandscape() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar bar = actionBar();
        if (bar != null) {
            bar.show();
        }
    }

    private ActionBar actionBar() {
        // Only an AppCompatActivity has a support action bar; under any other activity only the
        // fullscreen flag changes.
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    /** Leaves the screen as the Back key does, once the current fragment transaction is done. */
    public void onBackPressed() {
        // Taken now, so the posted run still reaches the activity if the fragment is detached
        // before it runs.
        final FragmentActivity activity = getActivity();
        // The call runs after the current main-thread message returns, not inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /** Shows an error over the video until the next play starts. */
    public void showErrorTip(int resId) {
        // playMsgText stays null until a subclass sets it, so this must not run before then.
        playMsgText.setText(resId);
        playMsgText.setVisibility(View.VISIBLE);
    }

    /** Called before a new stream starts: the last error no longer applies. */
    protected void prepareForPlayback() {
        playMsgText.setVisibility(View.GONE);
    }

    public void toast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /** A toast with the control's icon before the text. */
    public void toastWithImg(String text, int drawableId) {
        // Built in code, so no layout resource is needed; the icon sits left of the text, both
        // centred vertically.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ImageView image = new ImageView(getActivity());
        image.setImageResource(drawableId);
        layout.addView(image);
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        layout.addView(textView);
        Toast toast = new Toast(getActivity());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
