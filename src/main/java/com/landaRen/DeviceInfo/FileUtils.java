package com.landaRen.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads numbers from /proc and /sys files. Every method returns 0 (or null) when the file is
 * missing or does not hold a number.
 */
class FileUtils {

    /**
     * Returns the first line of the file, or null when it can't be read.
     */
    static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the first line as an int, for example "1800000" in a cpufreq file.
     */
    public static int readInt(String path) {
        try {
            return Integer.parseInt(readLine(path).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the number on the first line that starts with key. Example: "MemTotal:  8046652 kB"
     * with key "MemTotal" gives 8046652.
     */
    public static long readValue(String key, String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).replaceAll("[^0-9]+", " ").trim().split(" ")[0]);
                }
            }
        } catch (Exception e) {
        }

        return 0;
    }
}
