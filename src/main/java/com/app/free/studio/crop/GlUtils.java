package com.app.free.studio.crop;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Small helpers shared by the GL effects and the lock screen.
 */
public final class GlUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private GlUtils() {
    }

    public static final class ShaderFactory {
        private ShaderFactory() {
        }

        /**
         * Compiles one shader stage; gives 0 when the source is empty or does not compile.
         */
        private static int loadShader(int type, String source) {
            // An empty source returns before any GL call, so no shader object is created for it.
            if (source == null || source.length() == 0) {
                return 0;
            }
            int shader = GLES20.glCreateShader(type);
            // A 0 handle means no shader object exists, so there is nothing to delete.
            if (shader == 0) {
                return 0;
            }
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                // A failed compile deletes its shader, so a 0 return never leaves a shader object
                // behind.
                GLES20.glDeleteShader(shader);
                return 0;
            }
            return shader;
        }

        /**
         * Builds a program from a vertex and a fragment source; gives 0 when either stage fails
         * or the link fails.
         */
        public static int createProgram(String vertexSource, String fragmentSource) {
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vertexShader == 0) {
                return 0;
            }
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (fragmentShader == 0) {
                // The vertex shader already compiled; deleting it keeps the failure path from
                // leaving it behind.
                GLES20.glDeleteShader(vertexShader);
                return 0;
            }
            int program = GLES20.glCreateProgram();
            // When no program is created, program stays 0 and both shaders are still deleted
            // below.
            if (program != 0) {
                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, fragmentShader);
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                // A failed link deletes the program, so the caller only ever gets a linked program
                // or 0.
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            }
            // The linked program keeps its own copy; the shader objects are no longer needed.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return program;
        }

        /**
         * Package of the app in the foreground, read from /proc because from Android 5.1 the
         * activity manager only reports the caller's own tasks. Application processes in the
         * foreground cgroup with an oom_score_adj of 0 are candidates; the one with the lowest
         * oom_score wins. Gives "" when none is found.
         */
        public static String getTopRunningAppForAndroid22AndHigher() {
            // listFiles gives null when /proc cannot be listed; the result is then "".
            File[] files = new File("/proc").listFiles();
            String foreground = "";
            if (files == null) {
                return foreground;
            }
            int lowestScore = Integer.MAX_VALUE;
            for (File file : files) {
                if (!file.isDirectory()) {
                    continue;
                }
                int pid;
                try {
                    // Only directories named by a number are processes; entries such as "self" are
                    // skipped here.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                try {
                    String[] lines = readFile("/proc/" + pid + "/cgroup").split("\n");
                    // Android writes two lines: the cpu group, then cpuacct with uid_X/pid_Y.
                    if (lines.length != 2) {
                        continue;
                    }
                    String cpu = lines[0];
                    String cpuacct = lines[1];
                    // The cpuacct line must end in this pid. Processes in the bg_non_interactive
                    // cpu group are never candidates.
                    if (!cpuacct.endsWith(Integer.toString(pid))
                            || cpu.endsWith("bg_non_interactive")) {
                        continue;
                    }
                    int uidStart = cpuacct.indexOf("uid_");
                    if (uidStart < 0) {
                        continue;
                    }
                    int uidEnd = cpuacct.indexOf('/', uidStart);
                    // The uid is the digits between "uid_" and the next '/'. For example,
                    // "uid_10057/pid_1234" gives 10057, and 10057 % 100000 is at least 10000.
                    int uid = Integer.parseInt(cpuacct.substring(uidStart + 4,
                            uidEnd < 0 ? cpuacct.length() : uidEnd));
                    // Application ids start at 10000 in every user's range of 100000.
                    if (uid % 100000 < Process.FIRST_APPLICATION_UID) {
                        continue;
                    }
                    String name = readFile("/proc/" + pid + "/cmdline").trim();
                    // cmdline separates its arguments with NUL characters; the first argument is
                    // the process name.
                    int end = name.indexOf('\0');
                    if (end >= 0) {
                        name = name.substring(0, end);
                    }
                    // A service process such as com.example:remote belongs to com.example.
                    int colon = name.indexOf(':');
                    if (colon >= 0) {
                        name = name.substring(0, colon);
                    }
                    if (name.length() == 0 || name.equals("com.android.systemui")) {
                        continue;
                    }
                    File adj = new File("/proc/" + pid + "/oom_score_adj");
                    // A missing or unreadable oom_score_adj does not exclude the process; only a
                    // readable non-zero value does.
                    if (adj.canRead() && Integer.parseInt(readFile(adj.getPath()).trim()) != 0) {
                        continue;
                    }
                    int score = Integer.parseInt(readFile("/proc/" + pid + "/oom_score").trim());
                    // The comparison is strict, so on a tie the process listed first keeps the
                    // place.
                    if (score < lowestScore) {
                        lowestScore = score;
                        foreground = name;
                    }
                } catch (IOException | NumberFormatException e) {
                    // The process ended while it was read, or its files are not readable.
                }
            }
            return foreground;
        }

        /**
         * Joins lines with '\n' and adds no trailing newline, so a two-line cgroup file splits
         * into exactly two parts.
         */
        private static String readFile(String path) throws IOException {
            StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line = reader.readLine();
                while (line != null) {
                    output.append(line);
                    line = reader.readLine();
                    if (line != null) {
                        output.append('\n');
                    }
                }
            } finally {
                // Runs even when readLine throws, so no file stays open.
                reader.close();
            }
            return output.toString();
        }

        public static int dpToPx(Context context, int dp) {
            // The added 0.5 rounds to the nearest pixel for non-negative dp. For example, 3 dp at
            // density 1.5 gives 4.5 + 0.5, which becomes 5.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        public static float pxToSp(Context context, float px) {
            // scaledDensity includes the user's font scale. The result is not rounded.
            return px / context.getResources().getDisplayMetrics().scaledDensity;
        }
    }
}
