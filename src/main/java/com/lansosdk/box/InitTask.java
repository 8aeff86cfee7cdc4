/*
 * Background setup job: it copies two assets into app storage and initializes the SDK with the key
 * and the two copied paths. It then clears GlTexture's init-thread field, so later waits skip the
 * join.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * 从asset中拷贝目录中model文件, 初始化
 */
final class InitTask implements Runnable{

    private Context context;
    private String assetNameA;
    private String assetNameB;
    private String key;

    InitTask(Context context, String lutFile, String modelFile, String key){
        this.context=context;
        this.assetNameA=lutFile;
        this.assetNameB=modelFile;
        this.key=key;
    }

    @Override
    public final void run() {
        String LutFilePath=  GlTexture.copyAsset(context,assetNameA);
        String modelFilePath= GlTexture.copyAsset(context,assetNameB);
        TenLineSdk.init(context, key, LutFilePath, modelFilePath);
        GlTexture.clearInitThread();
    }
}
