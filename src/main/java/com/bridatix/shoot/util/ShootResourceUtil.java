/*
 * Builds, caches and tracks selection for the shooting screen's selectable resources: colour
 * filters, stickers, foreground and background images or videos, groups and music. A single
 * instance holds the first Context it is given and fills each list lazily on first request,
 * reusing it until release() empties and nulls the lists so the next getter rebuilds them. Entries
 * are SpecailBean, FilterBean or StickerBean objects whose `selected` flag records the user's
 * choice. liveResList merges the background lists for one selection strip, and the cancel, find
 * and selectedByIndex methods read and reset those shared flags. Call prepareBgResAndFilters() or
 * getLiveRes() before the live-resource selection methods, since those return -1 or null on an
 * empty list.
 */
package com.bridatix.shoot.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridatix.common.R;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.shoot.bean.WnVideoInfo;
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

/**
 * Process-wide holder; every list field below is shared by all callers of getInstance, so
 * selection flags set by one screen are seen by the next.
 */
public class ShootResourceUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process; release() clears
     * the lists but not this reference.
     */
    private static ShootResourceUtil instance;

    /**
     * Resource and asset access for every builder method; it is the Context passed on the very
     * first getInstance call.
     */
    private Context context;
    private String[] filterTitles;
    private List<FilterBean> filters = new ArrayList<>();
    /**
     * Filter thumbnails in the same order as the filters built in getFilters; index i here pairs
     * with title i and filter i.
     */
    int filterIcon[] = new int[]{R.drawable.filter_0, R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3,
            R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6, R.drawable.filter_7,
            R.drawable.filter_8, R.drawable.filter_9, R.drawable.filter_10, R.drawable.filter_11,
            R.drawable.filter_12, R.drawable.filter_13, R.drawable.filter_14, R.drawable.filter_15,
            R.drawable.filter_16, R.drawable.filter_17,
    };
    /**
     * Drawable ids turned into StickerBean entries by the sticker getters; each id becomes a
     * bean's id unchanged.
     */
    public int festivalSticker[] = new int[]{com.bridatix.shoot.R.drawable.festival_1, com.bridatix.shoot.R.drawable.festival_2, com.bridatix.shoot.R.drawable.festival_3,
            com.bridatix.shoot.R.drawable.festival_4, com.bridatix.shoot.R.drawable.festival_5, com.bridatix.shoot.R.drawable.festival_6, com.bridatix.shoot.R.drawable.festival_7, com.bridatix.shoot.R.drawable.festival_8
    };
    public int birthdaySticker[] = new int[]{com.bridatix.shoot.R.drawable.birthday_1, com.bridatix.shoot.R.drawable.birthday_2, com.bridatix.shoot.R.drawable.birthday_3,
            com.bridatix.shoot.R.drawable.birthday_4, com.bridatix.shoot.R.drawable.birthday_5, com.bridatix.shoot.R.drawable.birthday_6, com.bridatix.shoot.R.drawable.birthday_7, com.bridatix.shoot.R.drawable.birthday_8
    };
    public int beautySticker[]=new int[]
            {com.bridatix.shoot.R.drawable.beauty_1, com.bridatix.shoot.R.drawable.beauty_2, com.bridatix.shoot.R.drawable.beauty_3,
            com.bridatix.shoot.R.drawable.beauty_4, com.bridatix.shoot.R.drawable.beauty_5, com.bridatix.shoot.R.drawable.beauty_6, com.bridatix.shoot.R.drawable.beauty_7, com.bridatix.shoot.R.drawable.beauty_8,
            com.bridatix.shoot.R.drawable.beauty_9,com.bridatix.shoot.R.drawable.beauty_10
    };
    /**
     * Sticker caches filled once on first request. getBirthdayStickers fills beautyStickers from
     * birthdaySticker, and getBeautyStickers fills birthdayStickers from beautySticker.
     */
    List<StickerBean> festivalStickers = new ArrayList<>();
    List<StickerBean> birthdayStickers = new ArrayList<>();
    List<StickerBean> beautyStickers = new ArrayList<>();
    /**
     * Asset names for foreground images, numbered into titles 1 to 7 by getFgs.
     */
    private String[] fg = new String[]{"fg_1.png", "fg_2.png", "fg_3.png", "fg_4.png", "fg_5.png","fg_6.png","fg_7.png"};
    /**
     * Four parallel arrays read by one index in getFg_mvs: preview image, colour video, mask video
     * and title of each foreground video. The loop runs over fg_mv_colors, so the other three need
     * at least as many entries.
     */
    private String[] fg_mv_preview = new String[]{"bg_preview_peach.png", "bg_preview_ flower.png"};
    private String[] fg_mv_colors = new String[]{"bg_peach_color.mp4", "bg_flower_color.mp4"};
    private String[] fg_mv_mask = new String[]{"bg_peach_mask.mp4", "bg_flower_mask.mp4"};
    private String[] fg_title = new String[]{"桃花朵朵", "鲜花边框"};

    /**
     * Parallel with music below: getMusics loops over music_title and reads music[i], so both need
     * at least the same length (six each here).
     */
    private String[] music_title = new String[]{"醉酒的蝴蝶", "你若三冬", "情深几许","忘情牛肉面","野狼Disco","最美的伤口"};
    private String[] music = new String[]{"music_butterfly.mp3", "music_winter.mp3",
                                        "music_deep_love.mp3","music_beef_noodles.mp3","music_yelang_disco.mp3","music_wound.mp3"};
    /**
     * Lazily built lists, each returned directly to callers, so the caller holds the cached list
     * itself. release() sets them to null, and each getter recreates an empty list before
     * refilling it.
     */
    private List<SpecailBean> bgs = new ArrayList<>();
    private List<SpecailBean> fgs = new ArrayList<>();
    private List<SpecailBean> bg_mvs = new ArrayList<>();
    private List<SpecailBean> fg_mvs = new ArrayList<>();
    private List<SpecailBean> groups = new ArrayList<>();
    private List<SpecailBean> musics = new ArrayList<>();
    /**
     * Holds the same bean objects as bgs and bg_mvs, since addAll copies references; changing a
     * bean's selected flag here also changes it in those lists.
     */
    List<SpecailBean> liveResList = new ArrayList<>();
    /**
     * Decoded once and reused until recycled; see getDefaultBitmap.
     */
    private Bitmap defaultBitmap;

    /**
     * Private so all access goes through getInstance.
     */
    private ShootResourceUtil(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton. A later call with a different Context still returns the
     * instance bound to the first one.
     */
    public static ShootResourceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShootResourceUtil(context);
        }
        return instance;
    }

    /**
     * Returns the cached filter list if it has entries; otherwise builds 18 FilterBeans pairing a
     * localized title, a thumbnail and a LanSong filter.
     */
    public List<FilterBean> getFilters() {

        if(filters != null && filters.size() != 0){
            return filters;
        }
        // After release() filters is null, so it is recreated here before being refilled.
        if (filters == null) {
            filters = new ArrayList<>();
        }
        // Reloaded on each rebuild, so getFilterTitle sees the same array afterwards.
        filterTitles = context.getResources().getStringArray(R.array.jianying_dialog_FilterDialog_titles);


        // Index 0 is a plain LanSongFilter named with the "none" string, the unfiltered option
        // that findFilterSelectedRes falls back to. The rest follow the order of filterIcon.
        List<LanSongFilter> bridaTixFilters = new ArrayList<>();
        bridaTixFilters.add(new LanSongFilter(context.getResources().getString(R.string.none_status)));
        bridaTixFilters.add(new LanSongIFAmaroFilter(context, "1AMARO"));
        bridaTixFilters.add(new LanSongIFRiseFilter(context, "2RISE"));
        bridaTixFilters.add(new LanSongIFHudsonFilter(context, "3HUDSON"));
        bridaTixFilters.add(new LanSongIFXproIIFilter(context, "4XPROII"));
        bridaTixFilters.add(new LanSongIFSierraFilter(context, "5SIERRA"));
        bridaTixFilters.add(new LanSongIFLomofiFilter(context, "6LOMOFI"));
        bridaTixFilters.add(new LanSongIFEarlybirdFilter(context, "7EARLYBIRD"));
        bridaTixFilters.add(new LanSongIFSutroFilter(context, "8SUTRO"));
        bridaTixFilters.add(new LanSongIFToasterFilter(context, "9TOASTER"));
        bridaTixFilters.add(new LanSongIFBrannanFilter(context, "10BRANNAN"));
        bridaTixFilters.add(new LanSongIFInkwellFilter(context, "11INKWELL"));
        bridaTixFilters.add(new LanSongIFWaldenFilter(context, "12WALDEN"));
        bridaTixFilters.add(new LanSongIFHefeFilter(context, "13HEFE"));
        bridaTixFilters.add(new LanSongIFValenciaFilter(context, "14VALENCIA"));
        bridaTixFilters.add(new LanSongIFNashvilleFilter(context, "15NASHVILLE"));
        bridaTixFilters.add(new LanSongIFLordKelvinFilter(context, "16LORDKELVIN"));
        bridaTixFilters.add(new LanSongIF1977Filter(context, "17if1977"));
        // Titles, icons and filters are matched by position. The string array and filterIcon must
        // each have at least as many entries as bridaTixFilters, which is 18 here, in the same
        // order, or indexing throws.
        for(int i=0;i<bridaTixFilters.size();i++){
            filters.add(new FilterBean(filterTitles[i], filterIcon[i], bridaTixFilters.get(i)));
        }
        return filters;
    }

    /**
     * Loads the title array on demand for callers that need titles without building the filter
     * objects.
     */
    public String[] getFilterTitle() {
        if (filterTitles == null || filterTitles.length == 0) {
            filterTitles = context.getResources().getStringArray(R.array.jianying_dialog_FilterDialog_titles);
        }
        return filterTitles;
    }

    public int[] getFilterIcon() {
        return filterIcon;
    }

    /**
     * Returns the cached festival stickers or, when the list is empty, adds one bean per id in
     * festivalSticker, giving eight.
     */
    public List<StickerBean> getFestivalStickers(){
        if(festivalStickers != null && festivalStickers.size() != 0){
            return festivalStickers;
        }

        for(int i = 0; i < festivalSticker.length; i ++){
            StickerBean bean = new StickerBean();
            bean.id = festivalSticker[i];
            festivalStickers.add(bean);
        }
        return festivalStickers;
    }

    /**
     * Caches into beautyStickers: when that list is empty it adds one bean per id in
     * birthdaySticker, eight in all, and returns it.
     */
    public List<StickerBean> getBirthdayStickers(){
        if(beautyStickers != null && beautyStickers.size() != 0){
            return beautyStickers;
        }
        for(int i = 0; i < birthdaySticker.length; i ++){
            StickerBean bean = new StickerBean();
            bean.id = birthdaySticker[i];
            beautyStickers.add(bean);
        }
        return beautyStickers;
    }

    /**
     * Caches into birthdayStickers: when that list is empty it adds one bean per id in
     * beautySticker, ten in all, and returns it.
     */
    public List<StickerBean> getBeautyStickers(){
        if(birthdayStickers != null && birthdayStickers.size() != 0){
            return birthdayStickers;
        }
        for(int i = 0; i < beautySticker.length; i ++){
            StickerBean bean = new StickerBean();
            bean.id = beautySticker[i];
            birthdayStickers.add(bean);
        }
        return birthdayStickers;
    }

    /**
     * Builds a one-entry background list holding only the original-image entry, of type 3.
     * initLiveRes drops index 0 of this list, so bgs adds nothing to liveResList.
     */
    public List<SpecailBean> getBgs() {
        if(bgs != null && bgs.size() != 0){
            return bgs;
        }
        if (bgs == null) {
            bgs = new ArrayList<>();
        }

        SpecailBean specailBean = new SpecailBean();
        specailBean.path = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "原图";
        specailBean.type = 3;
        bgs.add(specailBean);

        return bgs;
    }

    /**
     * Default background-video list of two type-4 entries: index 0 is the cancel entry, index 1
     * the local-material entry. Only previewPath is set, so their mvPath stays at the bean's
     * default.
     */
    public List<SpecailBean> getBg_mvs() {
        if(bg_mvs != null && bg_mvs.size() != 0){
            return bg_mvs;
        }
        if(bg_mvs == null){
            bg_mvs = new ArrayList<>();
        }
        SpecailBean specailBean = new SpecailBean();
        specailBean.previewPath = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "取消";
        specailBean.type = 4;
        SpecailBean specailBean2 = new SpecailBean();
        specailBean2.previewPath = FileUtil.copyAssets(context, "icon_local_selector.png");
        specailBean2.title = "本地素材";
        specailBean2.type = 4;
        bg_mvs.add(specailBean);
        bg_mvs.add(specailBean2);
        return bg_mvs;
    }

    /**
     * Replaces bg_mvs with a fresh list: the same two leading entries, then one type-4 bean per
     * video, taking mvPath from getUrl and previewPath from getPoster. For three videos the list
     * has five entries. liveResList keeps the old beans until prepareBgResAndFilters rebuilds it.
     */
    public List<SpecailBean> setBg_mvs(List<WnVideoInfo> bean) {
        bg_mvs = new ArrayList<>();

        SpecailBean specailBean = new SpecailBean();
        specailBean.previewPath = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "取消";
        specailBean.type = 4;
        SpecailBean specailBean2 = new SpecailBean();
        specailBean2.previewPath = FileUtil.copyAssets(context, "icon_local_selector.png");
        specailBean2.title = "本地素材";
        specailBean2.type = 4;
        bg_mvs.add(specailBean);
        bg_mvs.add(specailBean2);

        // An empty list gives only the two fixed entries; a null list throws here.
        for (int i = 0; i < bean.size(); i++) {
            SpecailBean specailBean3 = new SpecailBean();
            specailBean3.mvPath = bean.get(i).getUrl();
            specailBean3.previewPath = bean.get(i).getPoster();
            specailBean3.title = bean.get(i).getTitle();
            specailBean3.type = 4;
            bg_mvs.add(specailBean3);
        }
        return bg_mvs;
    }

    /**
     * Foreground list: the original-image entry first, then one type-1 bean per fg asset, so its
     * length is fg.length + 1, eight here.
     */
    public List<SpecailBean> getFgs() {
        if(fgs != null && fgs.size() != 0){
            return fgs;
        }
        if (fgs == null) {
            fgs = new ArrayList<>();
        }
        SpecailBean specailBean = new SpecailBean();
        specailBean.path = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "原图";
        specailBean.type = 1;
        fgs.add(specailBean);
        for (int i = 0; i < fg.length; i++) {
            specailBean = new SpecailBean();
            specailBean.path = FileUtil.copyAssets(context, fg[i]);
            // i starts at 0, so titles run from 前景1 to 前景7, each matching asset fg_(i+1).png.
            specailBean.title = "前景" + (i + 1);
            specailBean.type = 1;
            fgs.add(specailBean);
        }

        return fgs;
    }

    /**
     * Foreground-video list: cancel and local-material entries first, then one type-2 bean per
     * entry of fg_mv_colors with colour, mask and preview paths, four entries in all here.
     */
    public List<SpecailBean> getFg_mvs() {
        if(fg_mvs != null && fg_mvs.size() != 0){
            return fg_mvs;
        }
        if(fg_mvs == null){
            fg_mvs = new ArrayList<>();
        }
        SpecailBean specailBean = new SpecailBean();
        specailBean.previewPath = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "取消";
        specailBean.type = 2;
        SpecailBean specailBean2 = new SpecailBean();
        specailBean2.previewPath = FileUtil.copyAssets(context, "icon_local_selector.png");
        specailBean2.title = "本地素材";
        specailBean2.type = 2;
        fg_mvs.add(specailBean);
        fg_mvs.add(specailBean2);
        for (int i = 0; i < fg_mv_colors.length; i++) {
            SpecailBean specailBean3 = new SpecailBean();
            specailBean3.colorMvPath = FileUtil.copyAssets(context, fg_mv_colors[i]);
            specailBean3.maskMvPath = FileUtil.copyAssets(context, fg_mv_mask[i]);
            specailBean3.previewPath = FileUtil.copyAssets(context,fg_mv_preview[i]);
            specailBean3.title = fg_title[i];
            specailBean3.type = 2;
            fg_mvs.add(specailBean3);
        }
        return fg_mvs;
    }

    /**
     * Group list holding only the original-image entry of type 5; findGroupSelected returns 0 when
     * it is selected.
     */
    public List<SpecailBean> getGroups() {
        if(groups != null && groups.size() != 0){
            return groups;
        }
        if (groups == null) {
            groups = new ArrayList<>();
        }

        SpecailBean specailBean = new SpecailBean();
        specailBean.previewPath = FileUtil.copyAssets(context, "icon_none_selector.png");
        specailBean.title = "原图";
        specailBean.type = 5;
        groups.add(specailBean);

        return groups;
    }

    /**
     * Music list of type-6 beans, one per title, whose path comes from FileUtil.copyAssets for the
     * matching mp3 asset name.
     */
    public List<SpecailBean> getMusics() {
        if(musics != null && musics.size() != 0){
            return musics;
        }
        if (musics == null) {
            musics = new ArrayList<>();
        }
        for (int i = 0; i < music_title.length; i++) {
            SpecailBean specailBean = new SpecailBean();
            specailBean.path = FileUtil.copyAssets(context, music[i]);
            specailBean.title = music_title[i];
            specailBean.type = 6;
            musics.add(specailBean);
        }
        return musics;
    }

    /**
     * Clears the selected flag on every background and background-video bean. The liveResList
     * beans come from these lists, so they are cleared too, except beans dropped by setBg_mvs that
     * liveResList still holds.
     */
    public void cancelBgSelected() {
        // After release() both lists are null, and this returns without touching either.
        if(bgs == null || bg_mvs == null){
            return;
        }

        if(bgs.size() == 0 && bg_mvs.size() == 0){
            return;
        }

        for (SpecailBean bean : bgs) {
            if(bean.selected){
                bean.selected = false;
            }
        }

        for (SpecailBean bg_mv : bg_mvs) {
            if(bg_mv.selected){
                bg_mv.selected = false;
            }
        }
    }

    /**
     * Clears selection only in fg_mvs; beans in fgs keep their flags.
     */
    public void cancelFgSelected() {

        if(fg_mvs == null){
            return;
        }

        if(fg_mvs.size() == 0){
            return;
        }

        for (SpecailBean bean : fg_mvs) {
            if(bean.selected){
                bean.selected = false;
            }
        }
    }

    /**
     * Resets all group flags, a no-op before getGroups has filled the list or after release().
     */
    public void cancelGroupSelected() {
        if(groups == null){
            return;
        }

        if(groups.size() == 0){
            return;
        }

        for (SpecailBean group : groups) {
            if(group.selected){
                group.selected = false;
            }
        }
    }

    /**
     * Index of the first selected group, or -1 when none is selected or the list is missing or
     * empty.
     */
    public int findGroupSelected(){
        if(groups == null){
            return -1;
        }

        if(groups.size() == 0){
            return -1;
        }

        for(int i=0;i<groups.size();i++){
            if(groups.get(i).selected){
                return i;
            }
        }
        return -1;
    }

    /**
     * Clears every filter flag; findFilterSelectedRes then reselects index 0 on its next call.
     */
    public void cancelFilterSelected() {

        if(filters == null){
            return;
        }

        if(filters.size() == 0){
            return;
        }

        for (FilterBean filter : filters) {
            if(filter.selected){
                filter.selected = false;
            }
        }
    }

    /**
     * Rebuilds liveResList from the current background lists and makes sure the filter list
     * exists. The clear comes first because initLiveRes only appends.
     */
    public void prepareBgResAndFilters() {
        liveResList.clear();
        initLiveRes();
        getFilters();
    }

    /**
     * Appends the background images and background videos, each without its first (cancel or
     * original-image) entry. With the default lists the result is one entry, local material; after
     * setBg_mvs with three videos it is four.
     */
    public void initLiveRes(){
        List<SpecailBean> beans = new ArrayList<>();
        beans.addAll(getBgs());
        // Removing from the copy, not from bgs, keeps the cached list intact for the selection UI.
        beans.remove(0);
        liveResList.addAll(beans);
        beans.clear();
        beans.addAll(getBg_mvs());
        beans.remove(0);
        liveResList.addAll(beans);
    }

    /**
     * Builds the list on first use. It is reused afterwards even if bg_mvs changes, until
     * prepareBgResAndFilters clears it.
     */
    public List<SpecailBean> getLiveRes(){
        if(liveResList.size() == 0){
            initLiveRes();
        }
        return liveResList;
    }

    /**
     * Position of the first selected live resource, or -1 when the list is empty or nothing is
     * selected.
     */
    public int findLiveSelectedRes() {
        if(liveResList == null || liveResList.size()==0){
            return -1;
        }
        for (int i=0; i < liveResList.size(); i++ ) {
            if(liveResList.get(i).selected){
                return i;
            }
        }
        return -1;
    }

    private void setFindLiveSelectedResFilters(){

    }

    /**
     * Marks matching beans in bgs through the bean's path; reached from selectedResByIndex for
     * type-3 entries.
     */
    private void setFindLiveSelectedResBg(String path){
        if(path == null || !path.isEmpty()){
            return;
        }
        for(int i=0;i<bgs.size();i++){
            if(bgs.get(i).path.equalsIgnoreCase(path)){
                bgs.get(i).selected = true;
            }
        }
    }

    private void setFindLiveSelectedResBgMv(String mvPath){
        if(mvPath == null || !mvPath.isEmpty() ){
            return;
        }

        for(int i=0; i<bg_mvs.size(); i++){
            if(bg_mvs.get(i).mvPath.equalsIgnoreCase(mvPath)){
                bg_mvs.get(i).selected = true;
            }
        }
    }

    /**
     * Selects the live resource at sourceIndex and returns it. If that bean is already selected it
     * is returned with no flags changed.
     */
    public SpecailBean selectedResByIndex(int sourceIndex){
        if(liveResList == null || liveResList.size() == 0){
            return null;
        }
        if(sourceIndex >= 0 && sourceIndex < liveResList.size()){
            if(liveResList.get(sourceIndex).selected){
                return liveResList.get(sourceIndex);
            }
        }

        // Clears every live flag, then all bgs and bg_mvs flags through cancelBgSelected, so only
        // one background choice stays selected.
        for(int i=0; i<liveResList.size(); i++){
            liveResList.get(i).selected = false;
        }
        //取消背景图选择
        cancelBgSelected();


        // An out-of-range index leaves everything deselected and returns null, for example index 5
        // when liveResList has four entries.
        if(sourceIndex >= 0 && sourceIndex < liveResList.size()){
            liveResList.get(sourceIndex).selected = true;

            // Type 3 entries come from bgs and type 4 from bg_mvs; each is passed to its helper
            // with the path that list is matched on.
            if(liveResList.get(sourceIndex).type == 3){
                setFindLiveSelectedResBg(liveResList.get(sourceIndex).path);
            }else if(liveResList.get(sourceIndex).type == 4){
                setFindLiveSelectedResBgMv(liveResList.get(sourceIndex).mvPath);
            }
            return liveResList.get(sourceIndex);
        }
        return null;
    }

    /**
     * Index of the first selected filter. When none is selected it marks filter 0, the none
     * filter, as selected and returns 0. An empty or missing list returns 0 with nothing marked.
     */
    public int findFilterSelectedRes() {
        if(filters == null || filters.size()==0){
            return 0;
        }

        for (int i=0; i < filters.size(); i++ ) {
            if(filters.get(i).selected){
                return i;
            }
        }
        filters.get(0).selected = true;
        return 0;
    }

    /**
     * Selects the filter at sourceIndex and returns it, returning an already selected filter
     * unchanged. Otherwise all flags are cleared first so at most one filter stays selected.
     */
    public FilterBean selectedFilterResByIndex(int sourceIndex) {
        if(filters == null || filters.size()==0){
            return null;
        }
        if(sourceIndex >= 0 && sourceIndex < filters.size()){
            if(filters.get(sourceIndex).selected){
                return filters.get(sourceIndex);
            }
        }

        for(int i=0; i<filters.size(); i++){
            filters.get(i).selected = false;
        }

        if(sourceIndex >= 0 && sourceIndex < filters.size()){
            filters.get(sourceIndex).selected = true;
            return filters.get(sourceIndex);
        }else {
            // For an out-of-range index, such as -1, filter 0 ends up selected but the method
            // returns null.
            filters.get(0).selected = true;
        }

        return null;
    }


    /**
     * Empties and nulls the cached lists so later getters rebuild them. liveResList, the sticker
     * lists and defaultBitmap are left as they are.
     */
    public void release(){
        if(fgs != null){
            fgs.clear();
            fgs = null;
        }

        if(fg_mvs != null){
            fg_mvs.clear();
            fg_mvs = null;
        }
        if(bgs != null){
            bgs.clear();
            bgs = null;
        }
        if(bg_mvs != null){
            bg_mvs.clear();
            bg_mvs = null;
        }
        if(groups != null){
            groups.clear();
            groups = null;
        }
        if(musics != null){
            musics.clear();
            musics = null;
        }
        if(filters != null){
            filters.clear();
            filters = null;
        }
    }

    /**
     * Decodes the default image from the path FileUtil.copyAssets returns. If decoding gives null,
     * or the bitmap was recycled elsewhere, the next call decodes it again.
     */
    public Bitmap getDefaultBitmap(){
        if(defaultBitmap == null||defaultBitmap.isRecycled()) {
            final String filePath = FileUtil.copyAssets(context, "green_img_default.png");
            defaultBitmap = BitmapFactory.decodeFile(filePath);
        }
        return defaultBitmap;
    }

    /**
     * Calls FileUtil.copyAssets for the same asset on every call and returns its path without
     * decoding it.
     */
    public String getDefaultBitmapPath(){
        return FileUtil.copyAssets(context, "green_img_default.png");
    }

}
