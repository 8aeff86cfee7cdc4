package com.wn.constant;

/**
 * Constants only; nothing here changes at run time.
 */
public class SettingConstant {
    /** Marquee text shown in the live preview until the user sets another. */
    public static final String DEFAULT_MARQUEE_CONTENT = "欢迎来到直播间";
}
