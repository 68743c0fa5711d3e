// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg), which runs FFmpeg in-process.
// Here the same arguments go to Debian's `ffmpeg` program (apt package ffmpeg), so the encoding
// really happens; its output lines go to Config's log callback.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static volatile Process running;

    /** Runs ffmpeg with these arguments and returns its exit code (0 is success). */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running = process;
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = out.readLine()) != null) {
                    LogCallback callback = Config.logCallback;
                    if (callback != null) {
                        callback.apply(new LogMessage(line));
                    }
                }
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            // A missing ffmpeg program or an interrupted wait also gives 1, which looks the same
            // as ffmpeg's own exit code 1.
            return 1;
        } finally {
            running = null;
        }
    }

    /** Stops the running execution. */
    public static void cancel() {
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }
}
