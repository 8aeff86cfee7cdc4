/*
 * Builds a five-page settings pager for a live pusher (marquee text, beauty, green matting, audio
 * effect, other) and connects each control to the presenter in both directions. The constructor
 * inflates the pages in pager order, looks up each control and registers this object or an inline
 * listener on it. User edits become a new settings object with only the changed field set, which
 * is sent through the matching applyX presenter call. The presenter pushes state back through the
 * updateX methods, which only touch fields that are non-null. The presenter's vip() check is made
 * once, in the constructor, and decides whether the marquee controls are blocked.
 */
package com.wn.livepusher.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.shoot.adapter.ShootFilterAdapter;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.wn.cutvideo.R;
import com.wn.livepusher.Contract;
import com.wn.livepusher.adapter.SettingtPagerAdapter;
import com.wn.livepusher.model.AudioSetting;
import com.wn.livepusher.model.BeautySetting;
import com.wn.livepusher.model.GreenSetting;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.OtherSetting;

import io.dcloud.feature.weex_switch.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SettingViewImpl extends Contract.SettingView implements View.OnClickListener, TextWatcher, SwitchButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Filter strip adapter, created in initBeautyView; setFilters and setOnSelectFilterListener
     * forward to it.
     */
    private ShootFilterAdapter shootFilterAdapter;
    /**
     * Holds the five inflated pages in the order marquee, beauty, green, audio effect, other, so a
     * pager position maps to that page.
     */
    private SettingtPagerAdapter mSettingAdapter;
    //文字
    private final EditText mEtMarquee;
    //是否显示
    private final SwitchButton mSbMarqueeShow;
    /**
     * Marquee alpha slider; its progress is sent as the alpha value and mirrored into mTvAlpha.
     */
    private final AppCompatSeekBar mAsbAlpha;
    private final TextView mTvAlpha;
    /**
     * Marquee font colour choices; onCheckedChanged(RadioGroup, int) and updateMarquee map between
     * its radio button ids and colour resource ids.
     */
    private final RadioGroup mRgTxtColor;
    //美颜
    private RecyclerView filterList;
    /**
     * Beauty strength slider, whose float progress is sent as the beauty strength.
     */
    public IndicatorSeekBar mSeekBarBeauty;
    /**
     * Found on the audio effect page; its float progress is sent as the green matting volume of an
     * AudioSetting.
     */
    private IndicatorSeekBar greenMattingVolumSeekbar;
    private SwitchButton mSbMicMute;
    private SwitchButton mSbMatting;
    private SwitchButton mSbRound;

    /**
     * Assigned twice: first from the beauty page in initBeautyView, then from the green page in
     * the constructor. Because the second lookup runs later, updateGreen and the strength listener
     * both use the green page's bar.
     */
    private IndicatorSeekBar mattingLevelSeekBar;
    public TextView attributeText;
    public RelativeLayout mattingLevelContainer;
    /**
     * Reset label on the green page; onClick sends the fixed default green settings when it is
     * tapped.
     */
    private final TextView mTvReset;
    public TextView resetTv;

    //其他
    private final SwitchButton mSbOtherMirror;
    /**
     * Front play duration slider; its progress is sent to applyOther and shown in mTvPlayDuration.
     */
    private final AppCompatSeekBar mAscbPlayDuration;
    private final TextView mTvPlayDuration;
    private final SwitchButton mSbOtherSave;

    /**
     * The steps run in a set order: inflate all pages, build the adapter, then look up and wire
     * each page's controls. mattingLevelSeekBar ends up pointing at the green page's bar only
     * because the green lookup runs after initBeautyView.
     */
    public SettingViewImpl(View root, Contract.SettingPresenter presenter) {
        super(root, presenter);

        LayoutInflater inflater=LayoutInflater.from(getContext());
        // Pages are inflated with no parent. SettingtPagerAdapter receives them as plain views.
        View pageMaqueeTxt=inflater.inflate(R.layout.livepusher_setting_marqueue,null,false);
        View pageBeauty=inflater.inflate(R.layout.livepusher_setting_beauty,null,false);
        View pageGreen=inflater.inflate(R.layout.livepusher_setting_green,null,false);
        View pageAudioEffect=inflater.inflate(R.layout.livepusher_setting_audio_effect,null,false);
        View pageOther=inflater.inflate(R.layout.livepusher_setting_other,null,false);

        ArrayList<View> views=new ArrayList<View>();
        views.add(pageMaqueeTxt);
        views.add(pageBeauty);
        views.add(pageGreen);
        views.add(pageAudioEffect);
        views.add(pageOther);

        mSettingAdapter = new SettingtPagerAdapter(views);

        mEtMarquee = (EditText) pageMaqueeTxt.findViewById(R.id.et_marqueue);
        mSbMarqueeShow = (SwitchButton) pageMaqueeTxt.findViewById(R.id.sb_btn_show_marquee);
        mAsbAlpha = (AppCompatSeekBar) pageMaqueeTxt.findViewById(R.id.sb_alpha);
        mTvAlpha = (TextView) pageMaqueeTxt.findViewById(R.id.tv_alpha_value);
        mRgTxtColor = (RadioGroup) pageMaqueeTxt.findViewById(R.id.rg_maqueue_color);

        //非会员：拦截跑马灯设置的触摸，提示开通会员
        if (!getPresenter().vip()) {
            mSbMarqueeShow.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toast(R.string.vip_need);
                    getPresenter().buyVip();
                }
                return true;
            });
            mAsbAlpha.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toast(R.string.vip_need);
                    getPresenter().buyVip();
                }
                return true;
            });
            mEtMarquee.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toast(R.string.vip_need);
                    getPresenter().buyVip();
                }
                return true;
            });
        }

        // These listeners also fire on changes made from code, for example by setText or
        // setProgress inside updateMarquee. That sends the pushed value straight back through
        // applyMarquee.
        mEtMarquee.addTextChangedListener(this);
        mSbMarqueeShow.setOnCheckedChangeListener(this);
        mAsbAlpha.setOnSeekBarChangeListener(this);
        mRgTxtColor.setOnCheckedChangeListener(this);

        initBeautyView(pageBeauty);

        greenMattingVolumSeekbar = (IndicatorSeekBar) pageAudioEffect.findViewById(R.id.voice_popup_seek_bar);
        mSbMicMute = (SwitchButton) pageAudioEffect.findViewById(R.id.sb_audio_mic_mute);
        mSbMicMute.setOnCheckedChangeListener(this);
        // Sends the volume on every onSeeking callback while the thumb moves, not only when the
        // drag ends.
        greenMattingVolumSeekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams params) {
                AudioSetting audioSetting = new AudioSetting();
                audioSetting.setGreenMattingVolume(params.progressFloat);
                getPresenter().applyAudio(audioSetting);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        mSbMatting = (SwitchButton) pageGreen.findViewById(R.id.sb_green_matting);
        mSbRound = (SwitchButton) pageGreen.findViewById(R.id.sb_round);
        mTvReset = (TextView) pageGreen.findViewById(R.id.shoot_video_reset_matting_level_tv);
        mattingLevelSeekBar = (IndicatorSeekBar) pageGreen.findViewById(R.id.shoot_video_matting_level_seek_bar);
        mTvReset.setOnClickListener(this);
        mSbMatting.setOnCheckedChangeListener(this);
        mSbRound.setOnCheckedChangeListener(this);
        // Converts the integer progress to the strength of a GreenSetting that carries only that
        // field, sent on every seek step.
        mattingLevelSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                GreenSetting green = new GreenSetting();
                green.setStrength(Integer.valueOf(seekParams.progress));
                getPresenter().applyGreen(green);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });


        mSbOtherMirror=(SwitchButton) pageOther.findViewById(R.id.sb_other_btn);
        mAscbPlayDuration=(AppCompatSeekBar) pageOther.findViewById(R.id.sb_fen_play_duration);
        mTvPlayDuration=(TextView)pageOther.findViewById(R.id.tv_play_duration);
        mSbOtherSave=(SwitchButton)pageOther.findViewById(R.id.sb_other_save_setting);

        mSbOtherMirror.setOnCheckedChangeListener(this);
        mSbOtherSave.setOnCheckedChangeListener(this);
        mAscbPlayDuration.setOnSeekBarChangeListener(this);
    }

    /**
     * Sets up the filter list as a horizontal RecyclerView and wires the beauty slider. It also
     * reads a matting bar, attribute text, container and reset label from the beauty page; the
     * constructor later replaces mattingLevelSeekBar with the green page's bar.
     */
    private void initBeautyView(View pageBeauty){
        shootFilterAdapter = new ShootFilterAdapter(getContext());

        filterList = (RecyclerView) pageBeauty.findViewById(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        filterList.setAdapter(shootFilterAdapter);
        mSeekBarBeauty = (IndicatorSeekBar) pageBeauty.findViewById(R.id.beauty_popup_seek_bar);

        mattingLevelSeekBar = (IndicatorSeekBar) pageBeauty.findViewById(R.id.shoot_video_matting_level_seek_bar);
        attributeText = (TextView) pageBeauty.findViewById(R.id.shoot_video_attribute_text);
        mattingLevelContainer = (RelativeLayout) pageBeauty.findViewById(R.id.shoot_video_matting_level_container);
        resetTv = (TextView) pageBeauty.findViewById(R.id.shoot_video_reset_matting_level_tv);

        mSeekBarBeauty.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                BeautySetting beautySetting = new BeautySetting();
                beautySetting.setStrength(seekParams.progressFloat);
                getPresenter().applyBeauty(beautySetting);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
    }

    /**
     * The null check lets calls made before initBeautyView has created the adapter do nothing
     * instead of failing.
     */
    @Override
    public void setFilters(List<FilterBean> filters) {
        if (shootFilterAdapter != null) {
            shootFilterAdapter.setFilters(filters);
        }
    }
    @Override
    public void setOnSelectFilterListener(ShootFilterAdapter.OnSelectFilterListener l) {
        if (shootFilterAdapter != null) {
            shootFilterAdapter.setOnSelectFilterListener(l);
        }
    }

    @Override
    public PagerAdapter getSettingPagerAdapter() {
        return mSettingAdapter;
    }


    /**
     * Applies only the fields that are non-null, so one partial MarqueeSetting can update a single
     * control. Setting the text, progress or radio button from here triggers this object's own
     * listeners, which send the same values back to the presenter.
     */
    @Override
    public void updateMarquee(MarqueeSetting marqueeSetting) {
        if (marqueeSetting.getContent() != null) {
            mEtMarquee.setText(marqueeSetting.getContent());
        }
        if (marqueeSetting.getShow() != null) {
            mSbMarqueeShow.setChecked(marqueeSetting.getShow());
        }
        if (marqueeSetting.getAlpha() != null) {
            // The alpha value also drives the label text. For example, alpha 80 gives progress 80
            // and the text "80".
            mAsbAlpha.setProgress(marqueeSetting.getAlpha());
            mTvAlpha.setText(String.valueOf(marqueeSetting.getAlpha()));
        }
        // A missing font colour ends the method early; this is the last block, so nothing else is
        // skipped.
        if (marqueeSetting.getFontColor() == null) {
            return;
        }
        RadioButton rbButton = null;
        // Maps a colour resource id back to its radio button. Any unlisted colour falls to
        // rb_white. Checking the button makes the RadioGroup report the change, which sends the
        // colour out again.
        switch (marqueeSetting.getFontColor()) {
            case R.color.blue:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_blue);
                break;
            case R.color.gray:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_gray);
                break;
            case R.color.green:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_green);
                break;
            case R.color.ice:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_ice);
                break;
            case R.color.orange_dark:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_orange_dark);
                break;
            case R.color.orange_light:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_orange_light);
                break;
            case R.color.purple:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_purple);
                break;
            case R.color.yellow:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_yellow);
                break;
            default:
                rbButton = (RadioButton) mRgTxtColor.findViewById(R.id.rb_white);
        }
        rbButton.setChecked(true);
    }

    @Override
    public void updateBeauty(BeautySetting beauty) {
        if (beauty.getStrength() != null) {
            mSeekBarBeauty.setProgress(beauty.getStrength());
        }
    }

    /**
     * Green strength is handled after the matting switch, so a strength of exactly 0 turns matting
     * off even if the same object asked for it on. For example, strength 0 with matting true
     * leaves the switch unchecked.
     */
    @Override
    public void updateGreen(GreenSetting green) {
        if (green.getMatting() != null) {
            mSbMatting.setChecked(green.getMatting());
        }
        if (green.getChamfer() != null) {
            mSbRound.setChecked(green.getChamfer());
        }
        if (green.getStrength() != null) {
            float l = green.getStrength();
            mattingLevelSeekBar.setProgress(l);
            if (l == 0) {
                mSbMatting.setChecked(false);
            }
        }
    }

    /**
     * Each audio field is applied independently, and only when it is present.
     */
    @Override
    public void updateAudio(AudioSetting audio) {
        if (audio.getGreenMattingVolume() != null) {
            greenMattingVolumSeekbar.setProgress(audio.getGreenMattingVolume());
        }
        if (audio.getMicMute() != null) {
            mSbMicMute.setChecked(audio.getMicMute());
        }
    }

    /**
     * Same partial-update rule as the other updateX methods: each absent field leaves its control
     * as it is.
     */
    @Override
    public void updateOther(OtherSetting other) {
        if(other.getMirror()!=null){
            mSbOtherMirror.setChecked(other.getMirror());
        }
        if(other.getSaveSetting()!=null){
            mSbOtherSave.setChecked(other.getSaveSetting());
        }

        if(other.getFrontPlayDuration()!=null){
            mAscbPlayDuration.setProgress(other.getFrontPlayDuration());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads the whole current text from the field rather than from the Editable argument, and
     * sends it on every edit, including text set by updateMarquee.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String btnAction = mEtMarquee.getText().toString();
        MarqueeSetting marqueeSetting = new MarqueeSetting();
        marqueeSetting.setContent(btnAction);
        getPresenter().applyMarquee(marqueeSetting);
    }

    /**
     * Handles both AppCompat sliders, told apart by view id. fromUser is ignored, so changes made
     * from code are sent to the presenter as well.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sb_alpha:
                mTvAlpha.setText(String.valueOf(progress));
                MarqueeSetting marqueeSetting = new MarqueeSetting();
                marqueeSetting.setAlpha(progress);
                getPresenter().applyMarquee(marqueeSetting);
                break;
            case R.id.sb_fen_play_duration:
                OtherSetting otherSetting=new OtherSetting();
                otherSetting.setFrontPlayDuration(progress);
                getPresenter().applyOther(otherSetting);

                // The label is the formatted resource string followed by the raw progress and "S".
                // For example, progress 5 ends the text with "5S".
                mTvPlayDuration.setText(getString(R.string.livepusher_current_mils_format)+progress+"S");

                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * One handler serves all six SwitchButtons, chosen by view id. Each case builds a new settings
     * object holding only the toggled flag, so the presenter gets a one-field update.
     */
    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.sb_btn_show_marquee:
                MarqueeSetting marqueeSetting = new MarqueeSetting();
                marqueeSetting.setShow(isChecked);
                getPresenter().applyMarquee(marqueeSetting);
                break;
            case R.id.sb_green_matting:
                GreenSetting green = new GreenSetting();
                green.setMatting(isChecked);
                getPresenter().applyGreen(green);
                break;
            case R.id.sb_round:
                green = new GreenSetting();
                green.setChamfer(isChecked);
                getPresenter().applyGreen(green);
                break;
            case R.id.sb_other_btn:
                OtherSetting other = new OtherSetting();
                other.setMirror(isChecked);
                getPresenter().applyOther(other);
                break;

            case R.id.sb_other_save_setting:
                OtherSetting other2 = new OtherSetting();
                other2.setSaveSetting(isChecked);
                getPresenter().applyOther(other2);
                break;

            case R.id.sb_audio_mic_mute:
                AudioSetting audioSetting = new AudioSetting();
                audioSetting.setMicMute(isChecked);
                getPresenter().applyAudio(audioSetting);
                break;
        }

    }


    /**
     * Resetting sends strength 70, matting on and chamfer off in one GreenSetting. No control on
     * this page is changed here directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoot_video_reset_matting_level_tv:
                GreenSetting green = new GreenSetting();
                green.setStrength(70);
                green.setMatting(true);
                green.setChamfer(false);
                getPresenter().applyGreen(green);
                break;
        }
    }

    /**
     * Maps the checked radio id to a colour resource id and sends it as a marquee font colour. Any
     * id not listed, including -1 when the group is cleared, becomes white.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int fontColor = R.color.white;
        switch (checkedId) {
            case R.id.rb_blue: {
                fontColor = R.color.blue;
                break;
            }
            case R.id.rb_gray: {
                fontColor = R.color.gray;
                break;
            }
            case R.id.rb_green: {
                fontColor = R.color.green;
                break;
            }
            case R.id.rb_ice: {
                fontColor = R.color.ice;
                break;
            }
            case R.id.rb_orange_dark: {
                fontColor = R.color.orange_dark;
                break;
            }
            case R.id.rb_orange_light: {
                fontColor = R.color.orange_light;
                break;
            }
            case R.id.rb_purple: {
                fontColor = R.color.purple;
                break;
            }
            case R.id.rb_yellow: {
                fontColor = R.color.yellow;
                break;
            }
            default: {
                fontColor = R.color.white;
            }
        }
        MarqueeSetting txt = new MarqueeSetting();
        txt.setFontColor(fontColor);
        getPresenter().applyMarquee(txt);
    }

}
