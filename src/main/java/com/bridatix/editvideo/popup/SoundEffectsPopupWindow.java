/*
 * Offers sound effects in four tabs whose lists are loaded on a background executor and shown in a
 * vertical RecyclerView. The constructor builds the adapter with an empty list and calls initView,
 * which starts loading through initRes and adds one tab per string in the titles array. When
 * loading ends, a message with code 1103 is sent to the inherited handler; afterCompletionExecute,
 * given that code, hides the loading indicator, fills the adapter with the first list and attaches
 * it. Tab selection then swaps the adapter's data among the four lists.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.AudioResourceUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.SoundEffectAdapter;

import java.util.ArrayList;
import java.util.List;

/*
音效选择弹窗
 */
public class SoundEffectsPopupWindow extends BasePopupWindow {

    AudioResourceUtil audioResourceUtil;
    /**
     * Each starts empty and is replaced as a whole, not filled, by the loader.
     */
    private List<MediaEntityBean> spoofEffects = new ArrayList<>();
    private List<MediaEntityBean> cartoonEffects = new ArrayList<>();
    private List<MediaEntityBean> musicalEffects = new ArrayList<>();
    private List<MediaEntityBean> voiceEffects = new ArrayList<>();
    public SoundEffectAdapter soundEffectAdapter;
    TabLayout soundTitle;
    String[] titles;
    RecyclerView allSoundEffects;
    ImageView confirm;

    public SoundEffectsPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);

        audioResourceUtil = new AudioResourceUtil(activity.getApplicationContext());
        soundEffectAdapter = new SoundEffectAdapter(R.layout.item_sound_effect, new ArrayList<>());
        soundTitle = contentView.findViewById(R.id.sound_effect_title);
        allSoundEffects = contentView.findViewById(R.id.sound_effect_content);
        confirm = contentView.findViewById(R.id.sound_effect_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Runs after the findViewById calls, because initView adds tabs to soundTitle.
        initView();
    }
    private void initView() {
        initRes();
        titles = activity.getResources().getStringArray(R.array.jianying_dialog_SoundEffectsDialog_soundEffects_titles);
        for (int i = 0; i < titles.length; i++) {
            soundTitle.addTab(soundTitle.newTab().setText(titles[i]));
        }

        // The listener is added after the tabs, so selecting the first added tab does not reach
        // it; the first list is shown by afterCompletionExecute instead.
        soundTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Positions map to the lists in tab order 0–3; any other position leaves the
                // current data.
                switch (pos) {
                    case 0:
                        soundEffectAdapter.replaceData(spoofEffects);
                        break;
                    case 1:
                        soundEffectAdapter.replaceData(cartoonEffects);
                        break;
                    case 2:
                        soundEffectAdapter.replaceData(musicalEffects);
                        break;
                    case 3:
                        soundEffectAdapter.replaceData(voiceEffects);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    private void initRes() {
        ((BaseActivity) activity).loadingUtil.setMessage(activity.getResources().
                getString(R.string.jianying_dialog_SpecialEffectsDialog_message_loading));
        // The four lists load off the UI thread, in turn with other tasks on this serial executor;
        // views are not touched here, and the results reach them through the message.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                spoofEffects = audioResourceUtil.getSoundEffectSpoofs();
                cartoonEffects = audioResourceUtil.getSoundEffectCartoons();
                musicalEffects = audioResourceUtil.getSoundEffectMusicals();
                voiceEffects = audioResourceUtil.getSoundEffectVoices();
                Message message = handler.obtainMessage();
                message.what = 1103;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void afterCompletionExecute(Message message) {
        super.afterCompletionExecute(message);
        // Messages with other codes get only the base handling. The layout manager and adapter are
        // attached here, after loading, so the list first appears already filled with the first
        // tab's effects.
        if (message.what == 1103) {
            ((BaseActivity) activity).loadingUtil.dismiss();
            soundEffectAdapter.replaceData(spoofEffects);
            allSoundEffects.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            allSoundEffects.setAdapter(soundEffectAdapter);
        }
    }
}
