package com.lansosdk.box;

/**
 * Options of a video frame layer: source, looping, rotation, cut range, crop, scale, frame
 * listeners and the pixel cache file.
 */
public class LSOVideoOption {
    /**
     * Plain holder with no checks: numbers default to 0, flags to false and references to null.
     */
    public AudioSource2 mediaSource;
    public boolean looping;
    public int rotateAngle;
    public boolean cutEnabled;
    public long cutStart;
    public long cutEnd;
    public boolean cropEnabled;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;
    public int scaleWidth;
    public int scaleHeight;
    public OnBridaTixSDKFrameOutListener frameOutListener;
    public OnCustomFrameOutListener customFrameOutListener;
    public String videoPixelNULLPath;
}
