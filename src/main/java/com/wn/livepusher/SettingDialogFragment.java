/*
 * Bottom-sheet settings panel for a green-screen live push session. It keeps marquee, beauty,
 * green-matting, audio and other options in fields, shows them through a SettingViewImpl and
 * reports changes to an OnSettingChangeListener. Values start from the field defaults; when
 * auto-save is on, loadConfig overwrites them from SPUtils and saveConfigIntoSpAuto writes them
 * back. beforeSetupView builds the view and seeds every tab from the fields, so loadConfig must
 * run before it for stored values to show. The view calls the apply methods with edited values,
 * which forward only what changed, while the init methods send the full current state.
 */
package com.wn.livepusher;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.shoot.adapter.ShootFilterAdapter;
import com.wn.constant.SettingConstant;
import com.wn.cutvideo.R;
import com.wn.livepusher.listener.OnSettingChangeListener;
import com.wn.livepusher.model.AudioSetting;
import com.wn.livepusher.model.BeautySetting;
import com.wn.livepusher.model.GreenSetting;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.OtherSetting;
import com.wn.livepusher.view.BaseBottomSheetDialogFragment;
import com.wn.livepusher.view.SettingViewImpl;
import com.wn.utils.db.SPUtils;

import java.util.List;

public class SettingDialogFragment extends BaseBottomSheetDialogFragment implements Contract.SettingPresenter {

    /**
     * Keys under which SPUtils stores each persisted value. Of the green options only strength has
     * a key, so chamfer and matting go back to their field defaults in each new instance.
     */
    private static final String SP_KEY_AUDIO_MIC_MUTE = "sp_key_audio_mic_mute";
    private static final String SP_KEY_AUDIO_GREEN_MATTING_VOLUME = "sp_key_audio_key";
    private static final String SP_KEY_GREEN_STRENGTH = "sp_key_green_strength";
    private static final String SP_KEY_BEAUTY_STRENGTH = "sp_key_beauty_strength";
    private static final String SP_KEY_MARQUEE_FONT_COLOR = "sp_key_marquee_font_color";
    private static final String SP_KEY_MARQUEE_ALPHA = "sp_key_marquee_alpha";
    private static final String SP_KEY_MARQUEE_SHOW = "sp_key_marquee_show";
    private static final String SP_KEY_MARQUEE_TXT = "sp_key_marquee_txt";
    /**
     * Stores the auto-save flag itself, which is read and written even when auto-save is off so
     * that the choice is kept.
     */
    private static final String SP_KEY_SAVE_SETTING = "sp_key_save_setting";
    private static final String SP_KEY_MIRROR = "sp_key_mirror";
    private static final String SP_KEY_PLAY_DURATION = "sp_key_play_duration";

    /**
     * Created in beforeSetupView; getViewPagerAdapter and setupView dereference it, so they rely
     * on that method having run first.
     */
    private Contract.SettingView mView;
    private OnSettingChangeListener mOnSettingChangeListener;

    private ShootFilterAdapter.OnSelectFilterListener onSelectFilterListener;

    /**
     * String resource ids for the tab titles, in tab order: marquee, beauty, green, voice, other.
     */
    private static final int[] CHANNELS = new int[]{R.string.livepusher_setting_marqueue,
            R.string.livepusher_setting_beauty,
            R.string.livepusher_setting_green,
            R.string.livepusher_setting_voice, R.string.livepusher_setting_other
    };

    @Override
    protected int[] getTabList() {
        return CHANNELS;
    }

    /**
     * When false, loadConfig leaves every option at its default and saveConfigIntoSpAuto stores
     * only this flag.
     */
    private boolean mNeedAutoSave = true;

    private boolean mMirror = false;
    /**
     * In seconds; playFrontMediaDuration multiplies it by 1000.
     */
    private int mPlayDuration = 10;

    private int mGreenStrength = 70;
    private boolean mChamfer = false;
    private boolean mMatting = true;

    private float mBeautyStrength = 0.7f;

    private float mAudioGreenVolume = 0.7f;
    private boolean mMicMute = false;

    private String mMarqueeContent = SettingConstant.DEFAULT_MARQUEE_CONTENT;
    private boolean mMarqueeShow = true;
    private int mMarqueeAlpha = 90;
    /**
     * Holds a color resource id rather than a color value, and SPUtils stores that id.
     */
    private int mMarqueeFontColor = R.color.white;

    /**
     * Handed to the view only in setupView, so a list passed to setFilters after that point never
     * reaches the view.
     */
    private List<FilterBean> filterBeanList = null;


    @Override
    protected PagerAdapter getViewPagerAdapter() {
        return mView.getSettingPagerAdapter();
    }

    @Override
    protected void beforeSetupView(View onCreateView) {
        // The view gets this fragment as its presenter, so its controls call the apply and init
        // methods back here; each tab is then seeded with a settings object holding every current
        // value.
        mView = new SettingViewImpl(onCreateView, this);

        MarqueeSetting marqueeSetting = new MarqueeSetting();
        marqueeSetting.setAlpha(mMarqueeAlpha);
        marqueeSetting.setContent(mMarqueeContent);
        marqueeSetting.setFontColor(mMarqueeFontColor);
        marqueeSetting.setShow(mMarqueeShow);
        mView.updateMarquee(marqueeSetting);

        BeautySetting beautySetting = new BeautySetting();
        beautySetting.setStrength(mBeautyStrength);
        mView.updateBeauty(beautySetting);

        GreenSetting greenSetting = new GreenSetting();
        greenSetting.setStrength(mGreenStrength);
        greenSetting.setChamfer(mChamfer);
        greenSetting.setMatting(mMatting);
        mView.updateGreen(greenSetting);

        AudioSetting audioSetting = new AudioSetting();
        audioSetting.setGreenMattingVolume(mAudioGreenVolume);
        audioSetting.setMicMute(mMicMute);
        mView.updateAudio(audioSetting);

        OtherSetting otherSetting = new OtherSetting();
        otherSetting.setMirror(mMirror);
        otherSetting.setSaveSetting(mNeedAutoSave);
        otherSetting.setFrontPlayDuration(mPlayDuration);
        mView.updateOther(otherSetting);
    }

    @Override
    protected void setupView(View onCreateView) {
        super.setupView(onCreateView);
        setViewPagerScroll(false);
        // Filters and the filter listener are pushed here, so setFilters and
        // setOnSelectFilterListener must be called before the view is set up.
        mView.setFilters(filterBeanList);
        mView.setOnSelectFilterListener(onSelectFilterListener);
    }

    @Override
    public void loadConfig() {
        // The default of true means nothing stored yet still loads and saves. If the user turned
        // auto-save off, this reads false and the method returns, leaving every option at its
        // default, for example marquee alpha 90 and green strength 70.
        mNeedAutoSave = SPUtils.get(SP_KEY_SAVE_SETTING, true);
        if (!mNeedAutoSave) {
            return;
        }
        mMarqueeContent = SPUtils.get(SP_KEY_MARQUEE_TXT, SettingConstant.DEFAULT_MARQUEE_CONTENT);
        mMarqueeShow = SPUtils.get(SP_KEY_MARQUEE_SHOW, true);
        mMarqueeAlpha = SPUtils.get(SP_KEY_MARQUEE_ALPHA, 90);
        mMarqueeFontColor = SPUtils.get(SP_KEY_MARQUEE_FONT_COLOR, R.color.white);

        mBeautyStrength = SPUtils.get(SP_KEY_BEAUTY_STRENGTH, 0.7f);

        mGreenStrength = SPUtils.get(SP_KEY_GREEN_STRENGTH, 70);

        mAudioGreenVolume = SPUtils.get(SP_KEY_AUDIO_GREEN_MATTING_VOLUME, 0.7f);
        mMicMute = SPUtils.get(SP_KEY_AUDIO_MIC_MUTE, false);

        mMirror = SPUtils.get(SP_KEY_MIRROR, false);
        mPlayDuration = SPUtils.get(SP_KEY_PLAY_DURATION, 10);
    }

    @Override
    protected void saveConfigIntoSpAuto() {
        // The flag is written before the check so that turning auto-save off is itself remembered
        // for the next loadConfig.
        SPUtils.put(SP_KEY_SAVE_SETTING, mNeedAutoSave);
        if (!mNeedAutoSave) {
            return;
        }
        SPUtils.put(SP_KEY_MARQUEE_TXT, mMarqueeContent);
        SPUtils.put(SP_KEY_MARQUEE_SHOW, mMarqueeShow);
        SPUtils.put(SP_KEY_MARQUEE_ALPHA, mMarqueeAlpha);
        SPUtils.put(SP_KEY_MARQUEE_FONT_COLOR, mMarqueeFontColor);

        SPUtils.put(SP_KEY_BEAUTY_STRENGTH, mBeautyStrength);

        SPUtils.put(SP_KEY_GREEN_STRENGTH, mGreenStrength);

        SPUtils.put(SP_KEY_AUDIO_GREEN_MATTING_VOLUME, mAudioGreenVolume);
        SPUtils.put(SP_KEY_AUDIO_MIC_MUTE, mMicMute);

        SPUtils.put(SP_KEY_MIRROR, mMirror);
        SPUtils.put(SP_KEY_PLAY_DURATION, mPlayDuration);
    }

    public void setOnSettingChangeListener(OnSettingChangeListener onSettingChangeListener) {
        this.mOnSettingChangeListener = onSettingChangeListener;
    }

    public int playFrontMediaDuration() {
        // Converts the stored seconds, for example 10 gives 10000.
        return mPlayDuration * 1000;
    }


    public void setFilters(List<FilterBean> filterBeanList) {
        this.filterBeanList = filterBeanList;
    }

    /**
     * 设置选择滤镜监听
     */
    public void setOnSelectFilterListener(ShootFilterAdapter.OnSelectFilterListener onSelectFilterListener) {
        this.onSelectFilterListener = onSelectFilterListener;
    }

    @Override
    public void applyMarquee(MarqueeSetting marqueeSetting) {
        // tmp starts empty and receives only the fields that are non-null in the input and differ
        // from the stored values, so the listener gets a delta. For example, with alpha 90 and
        // show true stored, an input of alpha 90 and show false sends a setting with only show
        // set. The listener is called even when nothing changed.
        MarqueeSetting tmp = new MarqueeSetting();
        Boolean show = marqueeSetting.getShow();
        Integer alpha = marqueeSetting.getAlpha();
        String txt = marqueeSetting.getContent();
        Integer fontColor = marqueeSetting.getFontColor();
        // Comparing a wrapper with a primitive unboxes it, so values are compared, not references.
        if (show != null && show != mMarqueeShow) {
            tmp.setShow(show);
            mMarqueeShow = show;
        }
        if (alpha != null && alpha != mMarqueeAlpha) {
            tmp.setAlpha(alpha);
            mMarqueeAlpha = alpha;
        }
        // The text is compared with equals, so identical content is not reported again.
        if (txt != null && !txt.equals(mMarqueeContent)) {
            tmp.setContent(txt);
            mMarqueeContent = txt;
        }
        if (fontColor != null && fontColor != mMarqueeFontColor) {
            tmp.setFontColor(fontColor);
            mMarqueeFontColor = fontColor;
        }
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onMarqueeChange(tmp);
        }
    }

    @Override
    public void applyBeauty(BeautySetting beautySetting) {
        BeautySetting tmp = new BeautySetting();
        Float strength = beautySetting.getStrength();
        // Same delta rule as applyMarquee: only a non-null strength that differs from the stored
        // one is stored and sent.
        if (strength != null && strength != mBeautyStrength) {
            tmp.setStrength(strength);
            mBeautyStrength = strength;
        }
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onBeautyChange(tmp);
        }
    }

    @Override
    public void applyGreen(GreenSetting greenSetting) {
        GreenSetting tmp = new GreenSetting();
        Integer strength = greenSetting.getStrength();
        Boolean matting = greenSetting.getMatting();
        Boolean chamfer = greenSetting.getChamfer();
        if (strength != null && strength != mGreenStrength) {
            tmp.setStrength(strength);
            mGreenStrength = strength;
            // Dropping strength to 0 forces matting off, overriding any matting value in the
            // input; it then goes through the change check below. Example: stored strength 70 and
            // matting true, input strength 0, sends strength 0 and matting false.
            if (mGreenStrength == 0) {
                matting = new Boolean(false);
            }
        }
        if (matting != null && matting != mMatting) {
            tmp.setMatting(matting);
            mMatting = matting;
        }
        if (chamfer != null && chamfer != mChamfer) {
            tmp.setChamfer(chamfer);
            mChamfer = chamfer;
        }
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onGreenChange(tmp);
        }
    }

    @Override
    public void applyAudio(AudioSetting audioSetting) {
        AudioSetting tmp = new AudioSetting();
        Float greenMattingVolume = audioSetting.getGreenMattingVolume();
        Boolean micMute = audioSetting.getMicMute();
        // Volume and mute are checked on their own, so an input may change either or both.
        if (greenMattingVolume != null && greenMattingVolume != mAudioGreenVolume) {
            tmp.setGreenMattingVolume(greenMattingVolume);
            mAudioGreenVolume = greenMattingVolume;
        }
        if (micMute != null && micMute != mMicMute) {
            tmp.setMicMute(micMute);
            mMicMute = micMute;
        }
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onAudioChange(tmp);
        }
    }

    @Override
    public void applyOther(OtherSetting otherSetting) {
        OtherSetting tmp = new OtherSetting();
        Boolean mirror = otherSetting.getMirror();
        Integer playDuration = otherSetting.getFrontPlayDuration();
        Boolean save = otherSetting.getSaveSetting();
        if (mirror != null && mirror != mMirror) {
            tmp.setMirror(mirror);
            mMirror = mirror;
        }
        // The duration is in seconds and reaches callers in milliseconds through
        // playFrontMediaDuration.
        if (playDuration != null && playDuration != mPlayDuration) {
            tmp.setFrontPlayDuration(playDuration);
            mPlayDuration = playDuration;
        }
        // A change here takes effect at the next saveConfigIntoSpAuto, and also at the next
        // loadConfig once stored.
        if (save != null && save != mNeedAutoSave) {
            tmp.setSaveSetting(save);
            mNeedAutoSave = save;
        }
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onOtherChange(tmp);
        }
    }

    @Override
    public void initMarquee() {
        // Unlike applyMarquee, every current value is set, so the listener receives the full
        // marquee state rather than a delta.
        MarqueeSetting marqueeSetting = new MarqueeSetting();
        marqueeSetting.setShow(mMarqueeShow);
        marqueeSetting.setFontColor(mMarqueeFontColor);
        marqueeSetting.setContent(mMarqueeContent);
        marqueeSetting.setAlpha(mMarqueeAlpha);
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onMarqueeChange(marqueeSetting);
        }
    }

    @Override
    public void initBeauty() {
        BeautySetting beautySetting = new BeautySetting();
        beautySetting.setStrength(mBeautyStrength);
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onBeautyChange(beautySetting);
        }
    }

    @Override
    public void initGreen() {
        // Sends the full green state, including chamfer and matting, which are never read from
        // SPUtils.
        GreenSetting greenSetting = new GreenSetting();
        greenSetting.setStrength(mGreenStrength);
        greenSetting.setChamfer(mChamfer);
        greenSetting.setMatting(mMatting);
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onGreenChange(greenSetting);
        }
    }

    @Override
    public void initAudio() {
        // Full audio state, regardless of whether anything changed.
        AudioSetting audioSetting = new AudioSetting();
        audioSetting.setGreenMattingVolume(mAudioGreenVolume);
        audioSetting.setMicMute(mMicMute);
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onAudioChange(audioSetting);
        }
    }

    @Override
    public void initOther() {
        // Full state of the other options, including the auto-save flag.
        OtherSetting otherSetting = new OtherSetting();
        otherSetting.setMirror(mMirror);
        otherSetting.setSaveSetting(mNeedAutoSave);
        otherSetting.setFrontPlayDuration(mPlayDuration);
        if (mOnSettingChangeListener != null) {
            mOnSettingChangeListener.onOtherChange(otherSetting);
        }
    }

    @Override
    public boolean vip() {
        // Casts the host activity; if this fragment is hosted by any other activity, this cast
        // throws ClassCastException, as do the casts in buyVip and bye.
        return ((GreenMattingLiveActivity) getActivity()).vip();
    }

    @Override
    public void buyVip() {
        ((GreenMattingLiveActivity) getActivity()).buyVip();
    }

    @Override
    public void bye() {
        ((GreenMattingLiveActivity) getActivity()).bye();
    }
}
