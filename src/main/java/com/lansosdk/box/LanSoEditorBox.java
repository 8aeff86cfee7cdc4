package com.lansosdk.box;

import java.io.File;

/**
 * Engine-wide settings: where temporary files go, and the report of a microphone that fails.
 */
public final class LanSoEditorBox {
    private LanSoEditorBox() {
    }

    /** The engine's temp folder, under the app's cache dir once a runnable has set the context. */
    public static String getTempFileDir() {
        // Without a context this is the JVM temp dir.
        File base = MediaUtils.context != null ? MediaUtils.context.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "box_temp");
        // A failed mkdirs is only logged; the path is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            LSOLog.e("cannot create temp dir " + dir);
        }
        // Ends with a separator, so a file name can be appended directly.
        return dir.getAbsolutePath() + File.separator;
    }

    static void onAudioRecordInitError() {
        LSOLog.e("audio record init error: the microphone cannot be opened or gives no data.");
    }
}
