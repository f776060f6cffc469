package com.mm.android.deviceaddmodule.utils;

import android.content.Context;

import java.io.File;

/** Stand-in (device-add module, not in the tree): the folder, under the app's files, where the module keeps its files. */
public class SDsolutionUtility {
    private static Context context;

    public static void initContext(Context c) {
        context = c;
    }

    public static File createDir(String name) {
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        return dir;
    }
}
