package com.lorreno.opensdk;

/**
 * Stand-in for the loader of the SDK's native libraries (player, crypto, login, talk), which can't
 * be had here: the Java stand-ins beside it need nothing loaded.
 */
public class SdkInitializer {
    public static void initialize() {
    }
}
