/*
 * Declares the contracts for three screens of the live pusher feature, each as an abstract view
 * class paired with a presenter interface: the green matting live screen, its settings screen and
 * a background music library. Each view takes its presenter in its constructor and passes it
 * straight to its base class. Presenters drive the views through the abstract update and callback
 * methods. Views call back into presenters for user actions such as buying VIP, changing the
 * material mode, applying settings or saving a music selection.
 */
package com.wn.livepusher;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.shoot.adapter.ShootFilterAdapter;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.lansosdk.videoeditor.LSOCameraLive;
import com.wn.chanf.mvp.BasePresenter;
import com.wn.chanf.mvp.BaseView;
import com.wn.livepusher.base.BaseGreenMattingLiveView;
import com.wn.livepusher.model.AudioSetting;
import com.wn.livepusher.model.BeautySetting;
import com.wn.livepusher.model.BgmItem;
import com.wn.livepusher.model.FlingDirection;
import com.wn.livepusher.model.GreenSetting;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.MaterialUseMode;
import com.wn.livepusher.model.OtherSetting;
import com.wn.livepusher.model.ShowItem;

import java.util.List;

public class Contract {

    public static abstract class GreenMattingLiveView extends BaseGreenMattingLiveView {

        /**
         * Public so code outside the view can reach the camera directly; nothing in this class
         * assigns it.
         */
        public LSOCameraLive lsoCamera;

        public ViewPager mFrontPager;

        /**
         * Direction codes 0 to 3 kept as plain ints; the presenter's fling callback takes the
         * separate FlingDirection type instead, so these values are not what it receives.
         */
        public static final int LEFT = 0;

        public static final int RIGHT = 1;

        public static final int UP = 2;

        public static final int DOWN = 3;

        public abstract void updateFrontViewPager(List<ShowItem> shows);

        public abstract void verticalSlide(boolean next);

        public abstract void horizontalSlide(boolean next);

        public abstract void startCamera();

        public abstract void showAllView();

        public abstract void setDefaultBackgroundBitmap();

        public abstract void changeFrontVideoMute();

        /**
         * Left and right channel volumes are set separately rather than as one level.
         */
        public abstract void setFrontVideoVolume(float leftVolume,float rightVolume);

        /**
         * Progress arrives as an int, success carries a path string and failure carries a message
         * string.
         */
        public abstract void onMaterialDownloadProgress(int progress);

        public abstract void onMaterialDownloadSuccess(String path);

        public abstract void onMaterialDownloadFail(String fail);

        public abstract void updateMarquee(MarqueeSetting marqueeSetting);

        public ImageView close;

        public abstract void initShootSpecialPopupWindow(Activity act);

        public abstract void movePerson(float x, float y);

        public abstract void scalePerson(float scale);

        public abstract void rotatePerson(float angle);

        public abstract void resetPerson();

        /**
         * Both pager moves take an int position offset but are separate entry points, one for
         * dragging and one for flipping.
         */
        public abstract void dragFrontViewPager(int posOffset);

        public abstract void flipFrontViewPager(int posOffset);

        public abstract void changeShowFrontView();

        public abstract void changeShowAllView();

        public abstract void hideAllView();

        public GreenMattingLiveView(Activity context, GreenMattingLivePresenter presenter) {
            super(context, presenter);
        }
    }

    public interface GreenMattingLivePresenter extends BasePresenter {

        boolean vip();

        void buyVip();

        void clickPro();

        MaterialUseMode materialUseMode();

        void clickSetting();

        void setBackGroundVideoPath(String path);

        void onMaterialUseModeChange(MaterialUseMode materialUseMode);

        void startVideoDownload(SpecailBean specailBean);

        void onProGreenFling(FlingDirection direction);

        void clickAudioEffect();

        void changePauseBgm();

        void changeGreenMattingMute();

        void applyLatestSetting();

        void stopAutoScrollFrontViewPager();

        /**
         * Start receives the pager to scroll but stop takes no argument, so an implementation has
         * to keep the pager, or whatever drives its scrolling, from the start call until stop.
         */
        void startAutoScrollFrontViewPager(ViewPager viewPager);

        ShootResourceUtil getShootResourceUtil();
    }

    public static abstract class SettingView extends BaseView<SettingPresenter> {

        /**
         * Each update method takes the same setting type as the matching SettingPresenter apply
         * method, so one settings object can fill a page and be written back.
         */
        public abstract void updateGreen(GreenSetting greenSetting);

        public abstract void updateMarquee(MarqueeSetting marqueeSetting);

        public abstract void updateBeauty(BeautySetting beautySetting);

        public abstract void updateAudio(AudioSetting audioSetting);

        public abstract void setFilters(List<FilterBean> realFilters);

        public abstract void updateOther(OtherSetting otherSetting);

        public abstract PagerAdapter getSettingPagerAdapter();

        public abstract void setOnSelectFilterListener(ShootFilterAdapter.OnSelectFilterListener onSelectFilterListener);

        public SettingView(View view, SettingPresenter presenter) {
            super(view, presenter);
        }
    }

    public interface SettingPresenter extends BasePresenter {

        /**
         * The init methods return nothing, so their results can reach the screen only through side
         * effects such as the SettingView update methods.
         */
        void initMarquee();

        void initGreen();

        void initBeauty();

        void initAudio();

        void initOther();

        void applyGreen(GreenSetting greenSetting);

        boolean vip();

        void buyVip();

        void applyMarquee(MarqueeSetting marqueeSetting);

        void applyBeauty(BeautySetting beautySetting);

        void applyAudio(AudioSetting audioSetting);

        void applyOther(OtherSetting otherSetting);
    }

    public static abstract class BgmLibView extends BaseView<BgmLibPresenter> {

        public abstract void setupDyGridView(List<BgmItem> items);

        public abstract void setupBgmListView(List<BgmItem> items);

        public abstract void setMediaEntityBeanList(List<MediaEntityBean> list);

        public BgmLibView(Activity context, BgmLibPresenter presenter) {
            super(context, presenter);
        }
    }

    public interface BgmLibPresenter extends BasePresenter {

        /**
         * Receives both the current list and the list saved last time, so an implementation can
         * compare the two before saving.
         */
        void applySave(List<BgmItem> bgmItems, List<BgmItem> lastSaveItems);
    }
}
