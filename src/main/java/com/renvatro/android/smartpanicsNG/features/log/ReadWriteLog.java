/*
 * Appends UTF-8 text lines to app_log.txt in the app's files directory and reads the whole file
 * back. The write methods build one line each and go through the private append. Append and
 * readLog are static synchronized, so they share the class lock and a read never interleaves with
 * a write.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's local log: one line per entry in files/app_log.txt.
 */
public class ReadWriteLog {
    private static final String FILE_NAME = "app_log.txt";

    /**
     * The file is resolved again on every call from the application context's files directory. It
     * is not cached.
     */
    private static File logFile() {
        return new File(RenvaTroApplication.getAppContext().getFilesDir(), FILE_NAME);
    }

    public void writeOnLog(String message) {
        String date = ToolBox.getLogDateString();
        // Splits the log date string into its first 8 characters and characters 8 to 13, joined by
        // a space. The string must have at least 14 characters, or substring throws.
        append(date.substring(0, 8) + " " + date.substring(8, 14) + " | " + message);
    }

    public void writeOnLog(String message, String date, String time, String detail, String code, String extra) {
        // Line layout is "date time | message | detail | code | extra". A null argument is written
        // as "null".
        append(date + " " + time + " | " + message + " | " + detail + " | " + code + " | " + extra);
    }

    public void logGoogleApiKey(String key) {
        writeOnLog("Google API key: " + key);
    }

    public void logClickCancelAlarm(String alarmName, String cancelCode, String extra) {
        String date = ToolBox.getLogDateString();
        // Uses the same 8/6 split as the single-argument writeOnLog, then records the alarm name,
        // cancel code and extra in the detail, code and extra columns.
        writeOnLog("CLICK CANCEL ALARM", date.substring(0, 8), date.substring(8, 14), alarmName, cancelCode, extra);
    }

    /**
     * The whole log, or "" when nothing was written yet.
     */
    public static synchronized String readLog() {
        File file = logFile();
        // The file does not exist before the first append, so an empty string is returned instead
        // of an error.
        if (!file.exists()) return "";
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static synchronized void append(String line) {
        // Opening with append set to true adds to the end of the file, and creates the file on the
        // first write.
        try (FileOutputStream out = new FileOutputStream(logFile(), true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
