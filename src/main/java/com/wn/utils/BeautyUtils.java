package com.wn.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wn.cutvideo.WnApp;
import com.wn.utils.file.WnFileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bundled images of the built-in products.
 */
public class BeautyUtils {

    /**
     * Shows a bundled image named by a product: a drawable of that name (without folder and
     * extension), else an asset, else a file of that path.
     */
    public static void setImageResource(ImageView imageView, String name) {
        if (name == null) {
            return;
        }
        WnApp app = WnApp.getInstance();
        // For "beauty/face_01.png" the drawable looked up is face_01.
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.contains(".")) {
            base = base.substring(0, base.lastIndexOf('.'));
        }
        // getIdentifier returns 0 when no drawable of that name exists.
        int resId = app.getResources().getIdentifier(base, "drawable", app.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
            return;
        }
        try (InputStream in = app.getAssets().open(name)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // Not an asset, so the name is tried as a file path. A file that can't be decoded
            // gives a null bitmap, which clears the view.
            imageView.setImageBitmap(BitmapFactory.decodeFile(name));
        }
    }

    public static String readAssetsFile(String assetName) {
        return WnFileUtil.readAssetsFile(assetName);
    }
}
