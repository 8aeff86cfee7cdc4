package com.lansosdk.videoeditor.archApi;

import com.lansosdk.box.FileUtils;

/**
 * The engine's file folder and file checks, as the app calls them.
 */
public class LanSongFileUtil {

    /** The folder the engine writes its files to, ending with a separator. */
    public static String getPath() {
        // Asked of the engine on each call; nothing is kept here.
        return FileUtils.getCachePath("");
    }

    public static boolean fileExist(String path) {
        return FileUtils.fileExist(path);
    }
}
