// Stand-in for mobile-ffmpeg, which no registry here serves: execute() runs Debian's ffmpeg program
// (package ffmpeg) with the given arguments and returns its exit code.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private FFmpeg() {
    }

    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(arguments));
        try {
            // Starts ffmpeg as an outside program in its own process, where mobile-ffmpeg runs its
            // bundled native library inside the app.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    output.write(buffer, 0, n);
                }
            }
            Config.lastCommandOutput = output.toString();
            return process.waitFor();
        } catch (IOException e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
