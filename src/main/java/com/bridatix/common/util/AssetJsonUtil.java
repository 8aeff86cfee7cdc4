/*
 * Reads a bundled asset file from the app's assets into one string.
 */
package com.bridatix.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetJsonUtil {
    public static String getJson(String fileName, Context mContext) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = mContext.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // Each line is appended without its line break, so a multi-line file comes back as all
            // its lines joined end to end.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // If the asset is missing or unreadable, the error is printed and whatever was read so
            // far is returned, which may be an empty string.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
