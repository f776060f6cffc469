package mediafile;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps the media it makes: recordings, snapshots (for the gallery or as a cache) and
 * the panel logos, each kind in its own folder under the app's files folder (set by init); the
 * snapshots for the gallery go under the app's media folder on shared storage, which the gallery reads.
 */
public class MediaFileUtil {
    public enum MediaType {
        DHVideo("video", ".mp4"), DHImage("image", ".jpg"), DHImageCache("imagecache", ".jpg"),
        DHAppLogo("logo", ".png");

        final String folder;
        final String extension;

        MediaType(String folder, String extension) {
            this.folder = folder;
            this.extension = extension;
        }
    }

    private static File root;
    private static File galleryRoot;

    public static void init(Context context) {
        root = context.getFilesDir();
        // Without shared storage there is no media folder (or a null one): the files folder stands in
        File[] media = context.getExternalMediaDirs();
        galleryRoot = media.length > 0 && media[0] != null ? media[0] : root;
    }

    /** The file of a named item, e.g. the logo of one device; the folder is made if missing. */
    public static String getPath(MediaType type, String name) {
        File dir = new File(type == MediaType.DHImage ? galleryRoot : root, type.folder);
        dir.mkdirs();
        return new File(dir, name + type.extension).getPath();
    }

    /** A new file for a recording or snapshot: the name with the time it was made. */
    public static String buildMediaPath(MediaType type, String name) {
        return getPath(type, name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()));
    }

    public static void removeFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Lets the gallery index a saved picture or video. */
    public static void addToGallery(String path, Activity activity) {
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
    }
}
