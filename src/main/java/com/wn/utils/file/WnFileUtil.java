/*
 * Reads a bundled asset whole into a string, decoding its bytes as UTF-8.
 */
package com.wn.utils.file;

import com.wn.cutvideo.WnApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WnFileUtil {

    /**
     * The text of a bundled asset, or null when there is no such asset.
     */
    public static String readAssetsFile(String assetName) {
        try (InputStream in = WnApp.getInstance().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1, and decodes only once all bytes
            // are in, so a multi-byte character split across two chunks stays whole.
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
