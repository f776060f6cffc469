package com.mm.android.deviceaddmodule.p_inputsn.scanresult;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in (device-add module, not in the tree): the file behind a picked image: a file Uri's own path, or a copy
 * of the content in the app's cache.
 */
public class ImageUtil {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            in.transferTo(out);
        } catch (IOException e) {
            return null;
        }
        return copy.getPath();
    }
}
