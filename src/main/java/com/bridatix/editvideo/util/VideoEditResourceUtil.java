/*
 * Serves the video editor's fixed catalogue of menu titles and icons, transition and animation
 * assets, stickers, effects and colour filters from one lazily created instance bound to the first
 * Context given to getInstance. Title arrays are read from string-array resources on first request
 * and kept in fields. Sticker and filter lists are built once and then returned as the same list
 * objects, and prepare() triggers those builds in advance. Static helpers turn a position into a
 * JSON asset name passed to FileUtil.copyAssets, and toHexEncoding formats a colour as an RGB hex
 * string.
 */
package com.bridatix.editvideo.util;

import android.content.Context;
import android.graphics.Color;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.editvideo.R;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongIF1977Filter;
import com.lansosdk.LanSongFilter.LanSongIFAmaroFilter;
import com.lansosdk.LanSongFilter.LanSongIFBrannanFilter;
import com.lansosdk.LanSongFilter.LanSongIFEarlybirdFilter;
import com.lansosdk.LanSongFilter.LanSongIFHefeFilter;
import com.lansosdk.LanSongFilter.LanSongIFHudsonFilter;
import com.lansosdk.LanSongFilter.LanSongIFInkwellFilter;
import com.lansosdk.LanSongFilter.LanSongIFLomofiFilter;
import com.lansosdk.LanSongFilter.LanSongIFLordKelvinFilter;
import com.lansosdk.LanSongFilter.LanSongIFNashvilleFilter;
import com.lansosdk.LanSongFilter.LanSongIFRiseFilter;
import com.lansosdk.LanSongFilter.LanSongIFSierraFilter;
import com.lansosdk.LanSongFilter.LanSongIFSutroFilter;
import com.lansosdk.LanSongFilter.LanSongIFToasterFilter;
import com.lansosdk.LanSongFilter.LanSongIFValenciaFilter;
import com.lansosdk.LanSongFilter.LanSongIFWaldenFilter;
import com.lansosdk.LanSongFilter.LanSongIFXproIIFilter;

import java.util.ArrayList;
import java.util.List;

public class VideoEditResourceUtil {

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static VideoEditResourceUtil instance;
    /**
     * Context from the first getInstance call, used for every resource read and asset copy made by
     * instance methods.
     */
    private Context context;

    /**
     * Title arrays start as empty arrays rather than null; a length of zero is the signal that the
     * resource has not been read yet.
     */
    String[] videoMenuTitle = new String[0];
    String[] clipMenuTitle = new String[0];
    /**
     * Ten menu icons, handed out by getVideoMenuIcon as this same array with no copy, so a caller
     * that writes into it changes it for every other caller.
     */
    int[] videoMenuIcon = {
            R.drawable.icon_operate_cut,
            R.drawable.icon_operate_text,
            R.drawable.icon_operate_audio,
            R.drawable.icon_operate_add_sticker,
            R.drawable.icon_operate_effect,
            R.drawable.icon_water_marker,
            R.drawable.icon_operate_mosaic,
            R.drawable.ic_operate_hua_z_hua,
            R.drawable.icon_operate_ratio,
            R.drawable.icon_operate_background};
    /**
     * Fifteen clip-menu icons, returned as this same array by getClipMenuIcon.
     */
    int[] clipMenuIcon = {
            R.drawable.icon_t_green_matting,
            R.drawable.icon_t_zhuanchang,
            R.drawable.icon_t_lujing,
            R.drawable.icon_t_tiaose,
            R.drawable.icon_t_biansu,
            R.drawable.icon_t_yinliang,
            R.drawable.icon_t_meiyan,
            R.drawable.icon_t_toumingdu,
            R.drawable.icon_t_shanchu, R.drawable.icon_t_daoxu,
            R.drawable.icon_t_caijian, R.drawable.icon_t_animation,
            R.drawable.icon_t_xuanzhuan,
            R.drawable.icon_t_zuoyou,
            R.drawable.icon_t_shangxia};

    String[] basicTransTitle = new String[0];
    String[] shadeTransTitle = new String[0];
    /**
     * Null until getFilters or getFilterTitle reads the filter title resource; after that both of
     * them reuse this array.
     */
    private String[] filterTitles;

    String[] outAnimationName = new String[0];
    String[] inAnimationName = new String[0];
    String[] groupAnimationName = new String[0];

    /**
     * Icon arrays for twelve in-animations, twelve out-animations and six combinations; the static
     * getAnimation helpers build asset names from a position and do not read these arrays.
     */
    public int[] animationIn = {R.drawable.animation_in_1, R.drawable.animation_in_2, R.drawable.animation_in_3, R.drawable.animation_in_4, R.drawable.animation_in_5, R.drawable.animation_in_6, R.drawable.animation_in_7, R.drawable.animation_in_8, R.drawable.animation_in_9, R.drawable.animation_in_10, R.drawable.animation_in_11, R.drawable.animation_in_12};
    public int[] animationOut = {R.drawable.animation_out_1, R.drawable.animation_out_2, R.drawable.animation_out_3, R.drawable.animation_out_4, R.drawable.animation_out_5, R.drawable.animation_out_6, R.drawable.animation_out_7, R.drawable.animation_out_8, R.drawable.animation_out_9, R.drawable.animation_out_10, R.drawable.animation_out_11, R.drawable.animation_out_12};
    public int[] animationCombination = {R.drawable.combination_1, R.drawable.combination_2, R.drawable.combination_3, R.drawable.combination_4, R.drawable.combination_5, R.drawable.combination_6};
    /**
     * Both transition icon arrays start with the same none selector at index 0; the basic array
     * has twelve icons and the shade array nine.
     */
    public int[] transitionBase = {R.drawable.icon_none_selector, R.drawable.basic_transitions_1, R.drawable.basic_transitions_2, R.drawable.basic_transitions_3, R.drawable.basic_transitions_4, R.drawable.basic_transitions_5, R.drawable.basic_transitions_6, R.drawable.basic_transitions_7, R.drawable.basic_transitions_8, R.drawable.basic_transitions_9, R.drawable.basic_transitions_10, R.drawable.basic_transitions_11};
    public int[] transitionShade = {
            R.drawable.icon_none_selector, R.drawable.mask_transitions_1,
            R.drawable.mask_transitions_2, R.drawable.mask_transitions_3,
            R.drawable.mask_transitions_4, R.drawable.mask_transitions_5,
            R.drawable.mask_transitions_6, R.drawable.mask_transitions_7,
            R.drawable.mask_transitions_8};
    /**
     * Drawable ids that the sticker getters wrap one by one into StickerBean objects: eight
     * festival, eight birthday and ten beauty.
     */
    public int[] festivalSticker = {R.drawable.festival_1, R.drawable.festival_2, R.drawable.festival_3, R.drawable.festival_4, R.drawable.festival_5, R.drawable.festival_6, R.drawable.festival_7, R.drawable.festival_8};
    public int[] birthdaySticker = {R.drawable.birthday_1, R.drawable.birthday_2, R.drawable.birthday_3, R.drawable.birthday_4, R.drawable.birthday_5, R.drawable.birthday_6, R.drawable.birthday_7, R.drawable.birthday_8};
    public int[] beautySticker = {R.drawable.beauty_1, R.drawable.beauty_2, R.drawable.beauty_3, R.drawable.beauty_4, R.drawable.beauty_5, R.drawable.beauty_6, R.drawable.beauty_7, R.drawable.beauty_8, R.drawable.beauty_9, R.drawable.beauty_10};

    /**
     * Asset names that getGifSticker passes to FileUtil.copyAssets, one StickerBean per name.
     */
    private String[] gifName = {
            "gif_1.gif",
            "gif_2.gif",
            "gif_3.gif",
            "gif_4.gif",
            "gif_5.gif",
            "gif_6.gif",
            "gif_7.gif",
            "gif_8.gif",
    };

    /**
     * Cached sticker lists; an empty list means the list has not been built yet.
     */
    List<StickerBean> festivalStickers = new ArrayList<>();
    List<StickerBean> birthdayStickers = new ArrayList<>();
    List<StickerBean> beautyStickers = new ArrayList<>();
    List<StickerBean> gifStickers = new ArrayList<>();
    public int[] effectBasics = {R.drawable.jc_effects_1, R.drawable.jc_effects_2, R.drawable.jc_effects_3, R.drawable.jc_effects_4, R.drawable.jc_effects_5, R.drawable.jc_effects_6, R.drawable.jc_effects_7};
    public int[] effectFilm = {R.drawable.dy_effects_1, R.drawable.dy_effects_2, R.drawable.dy_effects_3, R.drawable.dy_effects_4, R.drawable.dy_effects_5, R.drawable.dy_effects_6, R.drawable.dy_effects_7, R.drawable.dy_effects_8, R.drawable.dy_effects_9, R.drawable.dy_effects_10, R.drawable.dy_effects_11};
    /**
     * Six effect icons. effectColor and effectMask each hold one video name per icon at the same
     * index with the same name stem; for example, index 0 is bubble in all three arrays.
     */
    public int[] effectMew = {R.drawable.effect_bubble, R.drawable.effect_petard, R.drawable.effect_flash, R.drawable.effect_float, R.drawable.effect_start, R.drawable.effect_meteor};

    public String[] effectColor = {"effect_bubble_color.mp4", "effect_petard_color.mp4", "effect_flash_color.mp4", "effect_float_color.mp4", "effect_start_color.mp4", "effect_meteor_color.mp4"};
    public String[] effectMask = {"effect_bubble_mask.mp4", "effect_petard_mask.mp4", "effect_flash_mask.mp4", "effect_float_mask.mp4", "effect_start_mask.mp4", "effect_meteor_mask.mp4"};
    /**
     * Filled once by getFilters and then returned as the same list on every later call.
     */
    private List<FilterBean> filters = new ArrayList<>();

    /**
     * Eighteen filter icons paired by index with the eighteen filters getFilters creates; filter_0
     * goes with the unfiltered entry at index 0.
     */
    int[] filterIcon = {com.bridatix.common.R.drawable.filter_0, com.bridatix.common.R.drawable.filter_1,
            com.bridatix.common.R.drawable.filter_2, com.bridatix.common.R.drawable.filter_3, com.bridatix.common.R.drawable.filter_4,
            com.bridatix.common.R.drawable.filter_5, com.bridatix.common.R.drawable.filter_6, com.bridatix.common.R.drawable.filter_7,
            com.bridatix.common.R.drawable.filter_8, com.bridatix.common.R.drawable.filter_9, com.bridatix.common.R.drawable.filter_10,
            com.bridatix.common.R.drawable.filter_11, com.bridatix.common.R.drawable.filter_12, com.bridatix.common.R.drawable.filter_13,
            com.bridatix.common.R.drawable.filter_14, com.bridatix.common.R.drawable.filter_15, com.bridatix.common.R.drawable.filter_16,
            com.bridatix.common.R.drawable.filter_17};

    private VideoEditResourceUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only. For example, getInstance(a) followed by
     * getInstance(b) returns the object bound to a both times.
     */
    public static VideoEditResourceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VideoEditResourceUtil(context);
        }

        return instance;
    }

    /**
     * Reads the resource only while the cached array is empty. If the resource array itself is
     * empty, every call reads it again and still returns an empty array.
     */
    public String[] getVideoMenuTitle() {
        if (videoMenuTitle.length == 0) {
            videoMenuTitle = context.getResources().getStringArray(R.array.jianying_VideoOperateActivity_titles);
        }
        return videoMenuTitle;
    }

    public int[] getVideoMenuIcon() {
        return videoMenuIcon;
    }

    /**
     * Uses the same lazy pattern as getVideoMenuTitle, with the clip dialog title resource.
     */
    public String[] getClipMenuTitle() {
        if (clipMenuTitle.length == 0) {
            clipMenuTitle = context.getResources().getStringArray(R.array.jianying_dialog_ClipDialog_titles);
        }
        return clipMenuTitle;
    }

    public int[] getClipMenuIcon() {
        return clipMenuIcon;
    }

    /**
     * Uses the same lazy pattern, with the basic transition title resource.
     */
    public String[] getBasicTransTitle() {
        if (basicTransTitle.length == 0) {
            basicTransTitle = context.getResources().getStringArray(R.array.jianying_dialog_TransitionDialog_baseTrans);
        }
        return basicTransTitle;
    }

    /**
     * Uses the same lazy pattern, with the shade transition title resource.
     */
    public String[] getShadeTransTitle() {
        if (shadeTransTitle.length == 0) {
            shadeTransTitle = context.getResources().getStringArray(R.array.jianying_dialog_TransitionDialog_shadeTrans);
        }
        return shadeTransTitle;
    }


    /**
     * Static, so the caller supplies a Context. It builds the asset name from position (position 3
     * gives basic_3.json in the json group) and returns whatever string FileUtil.copyAssets
     * produces for it.
     */
    public static String getBasicTransition(Context context, int position) {
        String json = FileUtil.copyAssets(context, "json", "basic_" + position + ".json");
        return json;
    }


    /**
     * Works like getBasicTransition with the shade_ prefix; for example, position 0 gives
     * shade_0.json.
     */
    public static String getShadeTransition(Context context, int position) {

        String jsonPath = FileUtil.copyAssets(context, "json", "shade_" + position + ".json");
        return jsonPath;
    }


    /**
     * Uses the same empty-means-unread lazy load as the menu titles; the in and group name getters
     * below follow it too.
     */
    public String[] getOutAnimationName() {
        if (outAnimationName.length == 0) {
            outAnimationName = context.getResources().getStringArray(R.array.animation_out);
        }
        return outAnimationName;
    }


    public String[] getInAnimationName() {
        if (inAnimationName.length == 0) {
            inAnimationName = context.getResources().getStringArray(R.array.animation_in);
        }
        return inAnimationName;
    }


    public String[] getGroupAnimationName() {
        if (groupAnimationName.length == 0) {
            groupAnimationName = context.getResources().getStringArray(R.array.animation_group);
        }
        return groupAnimationName;
    }


    /**
     * Returns the cached list once it has entries. Otherwise it appends one StickerBean per
     * festival id, setting only id. Because it appends only when the list is empty, repeated calls
     * never add duplicates.
     */
    public List<StickerBean> getFestivalStickers() {
        if (festivalStickers != null && festivalStickers.size() != 0) {
            return festivalStickers;
        }
        for (int i = 0; i < festivalSticker.length; i++) {
            StickerBean bean = new StickerBean();
            bean.id = festivalSticker[i];
            festivalStickers.add(bean);
        }
        return festivalStickers;
    }

    /**
     * Builds from the birthday ids but checks, fills and returns the beautyStickers list, while
     * getBeautyStickers uses birthdayStickers. Each getter therefore still returns the list it
     * filled, and the two never share one.
     */
    public List<StickerBean> getBirthdayStickers() {
        if (beautyStickers != null && beautyStickers.size() != 0) {
            return beautyStickers;
        }
        for (int i = 0; i < birthdaySticker.length; i++) {
            StickerBean bean = new StickerBean();
            bean.id = birthdaySticker[i];
            beautyStickers.add(bean);
        }
        return beautyStickers;
    }

    /**
     * Fills birthdayStickers with the ten beauty ids on first use and returns that same list
     * afterwards.
     */
    public List<StickerBean> getBeautyStickers() {
        if (birthdayStickers != null && birthdayStickers.size() != 0) {
            return birthdayStickers;
        }
        for (int i = 0; i < beautySticker.length; i++) {
            StickerBean bean = new StickerBean();
            bean.id = beautySticker[i];
            birthdayStickers.add(bean);
        }
        return birthdayStickers;
    }


    /**
     * On the first call, for each of the eight gif names, sets path to the string
     * FileUtil.copyAssets returns and marks the bean as a gif; id keeps its default. Later calls
     * return the cached list without copying again.
     */
    public List<StickerBean> getGifSticker() {
        if (gifStickers != null && gifStickers.size() != 0) {
            return gifStickers;
        }
        for (int i = 0; i < gifName.length; i++) {
            StickerBean bean = new StickerBean();
            bean.path = FileUtil.copyAssets(context, gifName[i]);
            bean.isGif = true;
            gifStickers.add(bean);
        }
        return gifStickers;
    }


    /**
     * Builds the filter list on first use: an unfiltered base filter at index 0, then seventeen
     * LanSong IF filters in a fixed order. Entry i pairs filterTitles[i], filterIcon[i] and filter
     * i, so the title resource must have at least eighteen entries or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public List<FilterBean> getFilters() {
        if (filters != null && filters.size() != 0) {
            return filters;
        }

        if (filters == null) {
            filters = new ArrayList<FilterBean>();
        }

        // Stored in the field so getFilterTitle can return it without a second resource read.
        filterTitles = context.getResources().getStringArray(com.bridatix.common.R.array.jianying_dialog_FilterDialog_titles);

        List<LanSongFilter> icList = new ArrayList<LanSongFilter>();
        // Index 0 is a base LanSongFilter named with the none_status string, which gives the
        // unfiltered choice.
        icList.add(new LanSongFilter(context.getResources().getString(com.bridatix.common.R.string.none_status)));

        // The leading number in each literal label equals the filter's index in icList, from
        // 1AMARO at 1 to 17if1977 at 17.
        icList.add(new LanSongIFAmaroFilter(context, "1AMARO"));
        icList.add(new LanSongIFRiseFilter(context, "2RISE"));
        icList.add(new LanSongIFHudsonFilter(context, "3HUDSON"));
        icList.add(new LanSongIFXproIIFilter(context, "4XPROII"));
        icList.add(new LanSongIFSierraFilter(context, "5SIERRA"));
        icList.add(new LanSongIFLomofiFilter(context, "6LOMOFI"));
        icList.add(new LanSongIFEarlybirdFilter(context, "7EARLYBIRD"));
        icList.add(new LanSongIFSutroFilter(context, "8SUTRO"));
        icList.add(new LanSongIFToasterFilter(context, "9TOASTER"));
        icList.add(new LanSongIFBrannanFilter(context, "10BRANNAN"));
        icList.add(new LanSongIFInkwellFilter(context, "11INKWELL"));
        icList.add(new LanSongIFWaldenFilter(context, "12WALDEN"));
        icList.add(new LanSongIFHefeFilter(context, "13HEFE"));
        icList.add(new LanSongIFValenciaFilter(context, "14VALENCIA"));
        icList.add(new LanSongIFNashvilleFilter(context, "15NASHVILLE"));
        icList.add(new LanSongIFLordKelvinFilter(context, "16LORDKELVIN"));
        icList.add(new LanSongIF1977Filter(context, "17if1977"));

        // The loop bound is icList.size(), which is 18, not the title or icon array lengths; the
        // icon array has exactly 18 entries.
        for (int i = 0; i < icList.size(); i++) {
            filters.add(new FilterBean(filterTitles[i], filterIcon[i], icList.get(i)));
        }
        return filters;
    }

    /**
     * Returns the titles already loaded by getFilters if there are any; otherwise it reads the
     * same resource itself.
     */
    public String[] getFilterTitle() {
        if (filterTitles == null || filterTitles.length == 0) {
            filterTitles = context.getResources().getStringArray(com.bridatix.common.R.array.jianying_dialog_FilterDialog_titles);
        }
        return filterTitles;
    }

    public int[] getFilterIcon() {
        return filterIcon;
    }

    /**
     * Builds the name from position, so position 2 gives animation_in_2.json; getAnimationOut and
     * getAnimationGroup do the same with their own prefixes.
     */
    public static String getAnimationIn(Context context, int position) {
        String jsonPath = FileUtil.copyAssets(context, "json", "animation_in_" + position + ".json");
        return jsonPath;
    }

    public static String getAnimationOut(Context context, int position) {
        String jsonPath = FileUtil.copyAssets(context, "json", "animation_out_" + position + ".json");
        return jsonPath;
    }

    /**
     * Uses the combination_ prefix; for example, position 5 gives combination_5.json.
     */
    public static String getAnimationGroup(Context context, int position) {
        String jsonPath = FileUtil.copyAssets(context, "json", "combination_" + position + ".json");
        return jsonPath;
    }

    /**
     * Builds the filter list and all four sticker lists ahead of time so later getters return
     * cached lists. The gif step copies the eight gif assets through FileUtil during this call.
     */
    public void prepare() {
        getFilters();
        getFestivalStickers();
        getBirthdayStickers();
        getBeautyStickers();
        getGifSticker();

    }

    /**
     * Formats only the red, green and blue bytes as # followed by six upper-case hex digits,
     * dropping alpha. For example, red 10, green 255 and blue 0 become a then 0A, ff then FF, and
     * 0 then 00, giving #0AFF00.
     */
    public static String toHexEncoding(int color) {
        String str = "";
        StringBuffer sb = new StringBuffer();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // 获取RGB分量值并转换成十六进制字符
        // toUpperCase()方法使字符大写
        str = Integer.toHexString(r);
        // Each component is 0 to 255, so toHexString yields one or two digits and a single leading
        // zero always makes two.
        if (str.length() == 1) {
            str = "0" + str;
        }
        sb.append("#").append(str.toUpperCase());
        str = Integer.toHexString(g);
        if (str.length() == 1) {
            str = "0" + str;
        }
        sb.append(str.toUpperCase());
        str = Integer.toHexString(b);
        if (str.length() == 1) {
            str = "0" + str;
        }
        sb.append(str.toUpperCase());
        return sb.toString();
    }
}
