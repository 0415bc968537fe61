// Part of the mobile-ffmpeg stand-in (see FFmpeg): return codes and the output of the last run.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static String lastCommandOutput = "";

    private Config() {
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
