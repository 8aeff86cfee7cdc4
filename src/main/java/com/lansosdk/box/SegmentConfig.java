package com.lansosdk.box;

import android.content.Context;

import java.io.File;

/**
 * Settings of the person-segmentation engine: its work folder and the size of the mask it
 * returns.
 */
public final class SegmentConfig {
    private static SegmentConfig instance;

    public int maskWidth = 256;
    public int maskHeight = 256;

    private SegmentConfig() {
    }

    public static synchronized SegmentConfig getInstance() {
        if (instance == null) {
            instance = new SegmentConfig();
        }
        return instance;
    }

    /**
     * Makes the engine's work folder; false when it cannot be written. The licence and the files
     * are checked by the segmentation engine.
     */
    public boolean init(Context context, String licenseCodes, String lutFiles, String modelFiles) {
        File dir = new File(context.getFilesDir(), "segment");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        return dir.canWrite();
    }
}
