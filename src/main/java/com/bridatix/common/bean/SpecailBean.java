/*
 * Describes one special-effect item with preview and media paths, MV mask and color paths, a
 * title, a type code and a selection flag.
 */
package com.bridatix.common.bean;

public class SpecailBean {
    /**
     * The type codes run from 1 to 6 and are compared with the type field.
     */
    public static final int FOREGROUND_TYPE = 1;
    public static final int FOREGROUND_MV_TYPE = 2;
    public static final int BACKGROUND_TYPE = 3;
    public static final int BACKGROUND_MV_TYPE = 4;
    public static final int GROUP_TYPE = 5;
    public static final int MUSIC_TYPE = 6;
    public String previewPath;
    public String path;
    public String title;
    public String maskMvPath;
    public String colorMvPath;
    public String mvPath;
    public int type;
    public boolean selected = false;
}
