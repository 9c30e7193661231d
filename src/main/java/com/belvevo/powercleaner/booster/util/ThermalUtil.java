package com.belvevo.powercleaner.booster.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU temperature from the kernel's thermal zones (/sys/class/thermal).
 */
public class ThermalUtil {

    private static final String THERMAL_DIR = "/sys/class/thermal";

    /**
     * Temperature in degrees Celsius of the first zone whose type names the CPU, else of the first
     * readable zone; 0 when no zone can be read. Zones report millidegrees (45000) or degrees (45).
     */
    public static float readTemperature() {
        // listFiles gives null when the directory is missing or unreadable, which yields 0.
        File[] zones = new File(THERMAL_DIR).listFiles();
        if (zones == null) {
            return 0;
        }
        // Holds the first readable zone, used only if no zone's type names the CPU.
        Float first = null;
        for (File zone : zones) {
            // Only thermal_zone entries hold the temp and type files read below.
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            String value = readLine(new File(zone, "temp"));
            if (value == null) {
                continue;
            }
            float temperature;
            try {
                temperature = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                continue;
            }
            // Values above 1000 count as millidegrees: 45000 becomes 45.0, while 1000 or less is
            // kept as degrees.
            if (temperature > 1000) {
                temperature = temperature / 1000;
            }
            String type = readLine(new File(zone, "type"));
            // Case-insensitive substring match, so "CPU0" and "cpu-thermal" both count; a zone
            // without a readable type can still serve as the fallback.
            if (type != null && type.toLowerCase().contains("cpu")) {
                return temperature;
            }
            if (first == null) {
                first = temperature;
            }
        }
        return first == null ? 0 : first;
    }

    /**
     * First line trimmed, or null for an empty file or any failure to read it.
     */
    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
