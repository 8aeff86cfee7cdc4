package com.lansosdk.box;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The engine's file helpers: new unique paths in its temp folder (the app's cache dir once
 * MediaUtils.context is set), existence checks and deletion.
 */
public class FileUtils {
    /**
     * The counter is shared by all calls in the process, so two calls in the same millisecond
     * still get different names.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /** A path in dir that no earlier call gave: time, a counter, then the suffix. */
    public static String createFilePath(String dir, String suffix) {
        if (dir == null) {
            // The temp folder is used without adding a separator, as getCachePath also assumes it
            // ends in one.
            dir = LanSoEditorBox.getTempFileDir();
        } else if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        // The pattern runs from a two-digit year down to milliseconds; Locale.US keeps ASCII
        // digits whatever the device locale is.
        String time = new SimpleDateFormat("yyMMddHHmmss_SSS", Locale.US).format(new Date());
        // A null suffix adds nothing, which leaves a name with no extension.
        return dir + time + "_" + counter.incrementAndGet() + (suffix == null ? "" : suffix);
    }

    /** A new temp path with the given extension, with or without its dot. */
    public static String createPathWithSuffix(String suffix) {
        // A null or empty suffix gives a path with no extension.
        if (suffix == null || suffix.isEmpty()) {
            return createFilePath(LanSoEditorBox.getTempFileDir(), "");
        }
        // "mp4" and ".mp4" give the same kind of path.
        return createFilePath(LanSoEditorBox.getTempFileDir(), suffix.startsWith(".") ? suffix : "." + suffix);
    }

    public static String createMp4Path() {
        return createFilePath(LanSoEditorBox.getTempFileDir(), ".mp4");
    }

    public static String createMp4FileName() {
        return createMp4Path();
    }

    public static String newMp4Path() {
        return createMp4Path();
    }

    public static String createOutputMp4Path() {
        return createMp4Path();
    }

    public static String createExportPath() {
        return createMp4Path();
    }

    public static String nextOutputPath() {
        return createMp4Path();
    }

    public static String createVideoPath() {
        return createMp4Path();
    }

    public static String createTempPath() {
        return createMp4Path();
    }

    public static String createTempFilePath() {
        return createMp4Path();
    }

    public static String createTempAudioPath() {
        return createFilePath(LanSoEditorBox.getTempFileDir(), ".m4a");
    }

    /** A new file for raw cached data (frames, slices). */
    public static String createCachePath() {
        return createFilePath(LanSoEditorBox.getTempFileDir(), ".bin");
    }

    public static String newCachePath() {
        return createCachePath();
    }

    public static String newSlicePath() {
        return createCachePath();
    }

    /** The fixed path of a named file in the temp folder. */
    public static String getCachePath(String name) {
        // There is no unique part here: the same name always gives the same path, so all callers
        // share that file.
        return LanSoEditorBox.getTempFileDir() + name;
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return fileExist(path);
    }

    public static boolean exists(String path) {
        return fileExist(path);
    }

    /** A file that exists and is not empty. */
    public static boolean isValidFile(String path) {
        // A missing file also has length 0, so this check covers existence too.
        return path != null && new File(path).length() > 0;
    }

    public static void deleteFile(String path) {
        // A missing path is not an error; only a failed delete of an existing file is logged.
        if (fileExist(path) && !new File(path).delete()) {
            LSOLog.w("cannot delete " + path);
        }
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught and logged; a RuntimeException from close still
                // propagates.
                closeable.close();
            } catch (IOException e) {
                LSOLog.w("close error " + e);
            }
        }
    }
}
