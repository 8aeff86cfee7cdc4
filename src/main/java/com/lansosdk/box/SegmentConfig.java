package com.lansosdk.box;

import android.content.Context;

import java.io.File;

/**
 * Settings of the person-segmentation engine: the licence codes, look-up and model files it is
 * started with, its work folder, and the size of the mask it returns. The licence itself is
 * checked by the segmentation engine.
 */
public final class SegmentConfig {
    private static SegmentConfig instance;

    public int maskWidth = 256;
    public int maskHeight = 256;
    String licenseCodes;
    String lutFiles;
    String modelFiles;
    String workDir;

    private SegmentConfig() {
    }

    public static synchronized SegmentConfig getInstance() {
        if (instance == null) {
            instance = new SegmentConfig();
        }
        return instance;
    }

    /** Keeps the settings; false when the work folder cannot be written. */
    public boolean init(Context context, String licenseCodes, String lutFiles, String modelFiles) {
        this.licenseCodes = licenseCodes;
        this.lutFiles = lutFiles;
        this.modelFiles = modelFiles;
        File dir = new File(context.getFilesDir(), "segment");
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        workDir = dir.getAbsolutePath();
        return dir.canWrite();
    }
}
