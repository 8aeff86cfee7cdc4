/*
 * Singleton entry point to the native segmentation library; loading the class loads the library.
 * init builds a SegmentEngine over the shared SegmentConfig and records whether setup succeeded.
 * segment calls the engine only when it exists and the SDK is marked initialized and enabled.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class TenLineSdk {

    private static TenLineSdk instance;
    private SegmentConfig settings;
    private SegmentEngine engine;
    private static boolean initialized;

    static {
        System.loadLibrary("TenLineJni");
        initialized = true;
        // enabled is declared below without an initializer, so the value set here is kept.
        enabled = new AtomicBoolean(true);
    }

    private static AtomicBoolean enabled;
    private TenLineSdk() {
        settings = SegmentConfig.getInstance();
    }

    public static String getBuildId() {
        return "20210111_1410";
    }


    public static boolean init(Context context, String licenseCodes, String lutFiles, String modelFiles) {
        try {
            TenLineSdk instance = TenLineSdk.getInstance();
            instance.engine = new SegmentEngine(instance.settings);
            boolean initResult = instance.settings.init(context, licenseCodes, lutFiles, modelFiles);
            if (!initResult) {
                Log.e("tenLine", "please check write permission!");
            }
            initialized = initResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception is thrown before the result is stored, the earlier flag is returned,
        // which is true from the static block.
        return initialized;
    }

    public static String getSdkVersion() {
        return TLibSegment.getSDKVersion();
    }

    public static TenLineSdk getInstance() {
        if (instance == null) {
            synchronized (TenLineSdk.class) {
                if (instance == null) {
                    instance = new TenLineSdk();
                }
            }
        }
        return instance;
    }

    public final int segment(int texId, float[] mvp, int w, int h) throws Exception {
        // Returns -1 without calling the engine when any of the three conditions fails.
        return (engine != null && initialized && TenLineSdk.enabled.get()) ?
                engine.segment(texId, mvp, w, h) : -1;
    }

    public final void release() {
        if (engine != null) {
            engine.release();
        }
    }

}
