/*
 * Shared constants for the editor: media type strings, Handler message ids, request and result
 * codes, remote list addresses, durations, reference sizes, text style ids and per-feature menu
 * keys and layer types. Several values repeat across names, so code that branches on one of those
 * values cannot tell which name was used.
 */
package com.bridatix.common.bean;

public class Constant {

    public static final String MV_EFFECT_TYPE = "mv_effect";//mv特效类型
    public static final String TYPE_VIDEO = "video";//视频
    public static final String TYPE_IMAGE = "image";//图片
    /**
     * Same string as AUDIO_SUBMENU_TYPE and AUDIO_TYPE, so equality checks match all three.
     */
    public static final String TYPE_AUDIO = "audio";//音乐
    public static final String LOCAL = "local";
    public static final String RECOMMEND = "recommend";
    //编辑界面Handler相关
    public static final int MSG_UPDATE_VOICE_TEXT = 101;
    public static final int MSG_INIT_RESOURCE = 102;
    public static final int HANDLER_DELAYED_PAUSE = 2100;
    public static final int HANDLER_COUNT_TIME = 2101;
    public static final int DELAY_RUN = 1103;
    public static final int DELAY_RUN_2 = 1104;
    public static final int VIDEO_DELAY_RUN = 1101;
    public static final int PICTURE_DELAY_RUN = 1102;
    public static final int DEFAULT_CODE = 1998;
    public static final int COUNT_DOWN = 1105;

    /**
     * Different from Activity.RESULT_OK, which is -1, so a result sent with one will not match a
     * check for the other.
     */
    public static final int RESULT_OK = 1666;
    public static final int VIDEO_CODE = 1997;

    /**
     * Has the same value, 2000, as WATERMARK_CODE below.
     */
    public static final int VIDEO_REQUEST_CODE = 2000;
    public static final int VIDEO_RESULT_CODE = 2001;
    public static final int PICTURE_REQUEST_CODE = 2010;
    public static final int PICTURE_RESULT_CODE = 2011;
    public static final int BACKGROUND_CODE = 2002;
    public static final int AUDIO_EXTRA_CODE = 2003;
    public static final int AUDIO_SELECTOR_CODE = 2004;
    public static final int NO_SELECTED_CODE = 2005;
    public static final int PICTURE_CROP_CODE = 2006;
    public static final int CROP_REQUEST_CODE = 2007;
    public static final int CROP_SELECT_CANCEL_CODE = 2008;
    public static final int DELAY_RUN_SHOOT = 1110;
    public static final int DELAY_RUN_TAKE_PICTURE = 1111;
    //去做会员授权
    public static final int BACK_TO_VIP = 32131;

    /**
     * The category id is appended directly to this string, so the query ends with categoryId=
     * followed by the id.
     */
    public static final String WN_BG_URL = "http://media-api.example/v1/dj/zs/videos?pageIdx=1&categoryId=";
    public static final String WN_AUDIO_URL = "http://media-api.example/v1/dj/zs/audios";

    /**
     * Not final, so any code can reassign it at runtime and every later reader sees the new value.
     */
    public static int PERBITMAP_SIZE = 192;


    /**
     * Same number as TRANSITION_MAX_DURATION, so a default MV effect is as long as the longest
     * transition.
     */
    public static final long EFFECT_MV_DURATION = 3000000;//MV特效默认长度
    /**
     * Lower end of the transition length range; the upper end is fifteen times larger, 3000000
     * divided by 200000.
     */
    public static final long TRANSITION_MIN_DURATION = 200000;
    public static final long TRANSITION_MAX_DURATION = 3000000;

    /**
     * Has the same value, 60001, as SELECT_FG.
     */
    public static final int SUPPORT_PREVIEW = 60001;

    public static final int THUMB_SPACEY = 10;//容器与时间戳的间距

    /**
     * The reference frame is 1080 by 2160, a 1:2 width to height ratio; dividing a real size by
     * these gives a scale factor, for example 540 / 1080 = 0.5.
     */
    public static final float STANDARD_WIDTH = 1080f;//参考宽度 1080p
    public static final float STANDARD_HEIGHT = 2160f;//参考高度  1080p

    /**
     * Ids that pick which text property a color or size control edits: color, border, background
     * or shadow.
     */
    public static final int TEXT_COLOR = 4000;
    public static final int TEXT_BORDER = 4001;
    public static final int TEXT_BACKGROUND = 4002;
    public static final int TEXT_SHADOW = 4003;
    /**
     * 255 is the top of Android's 0 to 255 alpha range, meaning fully opaque.
     */
    public static final int TEXT_ALPHA_CONSTANT = 255;
    public static final int TEXT_MAX_BORDER_SIZE = 15;

    /**
     * A 100 ms interval means about ten position reads per second.
     */
    public static final int GET_POSITION_INTERVAL_MS = 100;
    public static final int EXTRACT_MUSIC = 3000;
    public static final int LOAD_MUSIC = 3001;

    /**
     * A string marker for a path that is not a video, for comparison against path values.
     */
    public static final String PATH_NOT_VIDEO = "Is Not Video";

    ///////////////////////////字幕//////////////////////////
    public static final int SUBTITLE = 5;
    public static final int SUBTITLE_LIST = 4;
    /////////////////////////////音频///////////////////////////////////////////
    public static final String AUDIO_SUBMENU_TYPE = "audio";
    public static final String AUDIO_TYPE = "audio";
    public static final int AUDIO = 3;
    /////////////////////////////////////////////水印///////////////////////////
    public static final String WATERMARK_SUBMENU_TYPE = "water_mark";
    /**
     * Same string as WATERMARK_SUBMENU_TYPE; the same pairing holds for the pip, sticker, subtitle
     * and effect keys.
     */
    public static final String WATERMARK_TYPE = "water_mark";
    public static final int WATERMARK = 2;
    public static final int WATERMARK_CODE = 2000;
    ////////////////////////////////////////画中画///////////////////////////////
    public static final String PIP_SUBMENU_TYPE = "pip";
    public static final String PIP_TYPE = "pip";
    public static final int PIP_CODE = 1999;
    ////////////////////////////////////////贴纸/////////////////////////////////////
    public static final String STICKER_SUBMENU_TYPE = "sticker";
    public static final String STICKER_TYPE = "sticker";
    public static final int STICKER = 1;
    ////////////////////////////////////////字幕///////////////////////////////////////
    public static final String SUBTITLE_SUBMENU_TYPE = "subtitle";
    public static final String SUBTITLE_TYPE = "subtitle";
    //////////////////////////////////////音效/////////////////////////////////
    public static final int EFFECT = 6;
    public static final String EFFECT_SUBMENU_TYPE = "effect";
    public static final String EFFECT_TYPE = "effect";

    /**
     * Layer type ids run from 1001 to 1005, one for each kind of layer.
     */
    public static final int LAYER_TYPE_BITMAP = 1001;
    public static final int LAYER_TYPE_AUDIO = 1002;
    public static final int LAYER_TYPE_EFFECT = 1003;
    public static final int LAYER_TYPE_PIP = 1004;
    public static final int LAYER_TYPE_TEXT = 1005;

    ////////////////////////////////bg codes///////////////////////////////////
    public static final int MSG_DELAY = 103;
    public static final int DELAY_STOP = 1555;

    ////////////////////匹配mv 和bg/////////////////
    public static final int SELECT_FG = 60001;
    /**
     * SELECT_BG is 60000 and SELECT_FG is 60001, so the two can be told apart by value alone.
     */
    public static final int SELECT_BG = 60000;

}
