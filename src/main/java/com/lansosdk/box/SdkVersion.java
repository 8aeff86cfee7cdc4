package com.lansosdk.box;

/**
 * The engine's version, from A0Version.
 */
public class SdkVersion {

    public static String getVersionName() {
        return A0Version.versionString;
    }

    public static String getBuildInfo() {
        return A0Version.versionString + " " + A0Version.versionType;
    }
}
