/*
 * Copies a bundled asset file to a path on the device, replacing any file already there. Failures
 * are logged and never thrown to the caller, and both streams are closed in the finally block.
 */
package com.wn.cutvideo.module.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyUtils {

    public static void copyFile(Context context, String assetName, String savePath) {
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = context.getAssets().open(assetName);

            File file = new File(savePath);
            // An existing target is deleted first; otherwise its parent directory is created, and
            // mkdir makes only the last missing level.
            if (file.exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdir();
            }
            fos = new FileOutputStream(file);
            // Streams in 1024-byte chunks until read returns -1 at the end of the asset.
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
            }
            Log.e("--Method--", assetName);
            fos.flush();

        } catch (Exception e) {
            JLogger.d(" --Method--error: " + assetName);
            e.printStackTrace();
        } finally {
            //读取完成后关闭
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
