package com.lorreno.common.talk;

/**
 * Stand-in for the native talk library's parameters: only the directory talk streams are saved to.
 */
public class TalkerParam {
    private static String streamSaveDirectory;

    public static void setStreamSaveDirectory(String directory) {
        streamSaveDirectory = directory;
    }
}
