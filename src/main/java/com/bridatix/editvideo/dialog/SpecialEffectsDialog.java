/*
 * Builds a picker dialog that loads three categories of video special effects and lets the user
 * choose one. The constructor queues initData on AsyncTask's serial executor, which fills the
 * basics, film and mew lists off the calling thread, then initView builds the tabs and grid. When
 * loading ends, initData sets dataLoaded and posts message 1103; the handler answers it by showing
 * the basics list. Tab clicks swap the adapter between the three lists, but only once dataLoaded
 * is true. Picks, confirm and close are passed to the registered OnSpecialEffectsAddListener,
 * together with whether the last pick was an mv effect.
 */
package com.bridatix.editvideo.dialog;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.bean.SpecialEffectsBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.LoadingUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.SpecialEffectsAdapter;
import com.bridatix.editvideo.util.VideoEditResourceUtil;

import java.util.ArrayList;
import java.util.List;

public  class SpecialEffectsDialog extends BaseDialog {

    /**
     * These arrays set the display name and the count of each category: initData loops over their
     * lengths and indexes the matching VideoEditResourceUtil arrays, so those arrays need at least
     * as many entries.
     */
    String[] basicsName = mActivity.getResources().getStringArray(R.array.effects_base);
    String[] filmName = mActivity.getResources().getStringArray(R.array.effects_film);
    String[] mewName = mActivity.getResources().getStringArray(R.array.effects_mew);

    TabLayout titles;
    ImageView iv_close, iv_confirm;
    SpecialEffectsAdapter specialEffectsAdapter;
    RecyclerView effectList;

    /**
     * initData refills these same list objects in place, and the adapter is given these exact
     * references.
     */
    List<SpecialEffectsBean> basicsEffects = new ArrayList<>();
    List<SpecialEffectsBean> filmEffects = new ArrayList<>();
    List<SpecialEffectsBean> mewEffects = new ArrayList<>();
    private VideoEditResourceUtil videoEditResourceUtil;
    LoadingUtil loadingUtil;
    /**
     * Marked volatile so the tab listener on the UI thread sees the write that initData makes on
     * the executor thread.
     */
    private volatile boolean dataLoaded = false;

    public SpecialEffectsDialog(AppCompatActivity activity, boolean isFullscreen, int gravity) {
        super(activity, isFullscreen, gravity);
        //加载资源工具类
        if (videoEditResourceUtil == null) {
            videoEditResourceUtil = VideoEditResourceUtil.getInstance(activity);
        }
        //实列化进度条
        loadingUtil=new LoadingUtil(activity);
        loadingUtil.setMessage(activity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_message_loading));
        //初始化数据
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initData();
                loadingUtil.dismiss();
            }
        });
        // initView runs after the task is queued; tab clicks are ignored until the lists are
        // filled.
        initView();
    }

    private void initView() {
        titles = findViewById(R.id.special_effect_type_title);
        // The order tabs are added in sets their positions: 0 is basics, 1 is film, 2 is mew.
        // onTabSelected relies on that order.
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_titles_base)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_titles_film)));
        titles.addTab(titles.newTab().setText(mActivity.getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_titles_mew)));
        titles.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Until initData has finished, a tab click leaves the adapter alone and the grid
                // stays empty.
                if (!dataLoaded) {
                    return;
                }
                if (tab.getPosition() == 0) {
                    specialEffectsAdapter.setData(basicsEffects);
                } else if (tab.getPosition() == 1) {
                    specialEffectsAdapter.setData(filmEffects);
                } else if (tab.getPosition() == 2) {
                    specialEffectsAdapter.setData(mewEffects);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        iv_close = findViewById(R.id.special_effect_iv_close);
        iv_confirm = findViewById(R.id.special_effect_iv_confirm);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and confirm both dismiss the dialog, then report isMvEffect, which is the
                // isMv flag of the last effect picked, or false if none was picked.
                dismiss();
                if (onSpecialEffectsAddListener != null) {
                    onSpecialEffectsAddListener.OnCancel(isMvEffect);
                }
            }
        });
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSpecialEffectsAddListener != null) {
                    onSpecialEffectsAddListener.OnConfirm(isMvEffect);
                }
            }
        });
        effectList = findViewById(R.id.special_effect_content);
        specialEffectsAdapter = new SpecialEffectsAdapter(mActivity);
        effectList.setAdapter(specialEffectsAdapter);
        effectList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // A pick is forwarded with its grid position and bean.
        specialEffectsAdapter.setOnSpecialEffectSelectedListener(new SpecialEffectsAdapter.OnSpecialEffectSelectedListener() {
            @Override
            public void onSelected(int position, SpecialEffectsBean specialEffectsBean) {
                if (onSpecialEffectsAddListener != null) {
                    onSpecialEffectsAddListener.OnSpecialEffectsAdd(position, specialEffectsBean);
                    // isMvEffect changes only when a listener is registered. Mew effects set it to
                    // true.
                    isMvEffect=specialEffectsBean.isMv;
                }
            }
        });
    }

    /**
     * The lists are cleared first, so running initData again rebuilds them instead of appending
     * duplicates.
     */
    private void initData(){
        if(basicsEffects!=null){
            basicsEffects.clear();
        }
        if(filmEffects!=null){
            filmEffects.clear();
        }
        if(mewEffects!=null){
            mewEffects.clear();
        }
        // Each basic effect takes its preview id from effectBasics[i] and a copied JSON asset
        // whose number is one-based. For example, i = 0 uses JC_effects_1.json from the json asset
        // folder.
        for(int i=0;i< basicsName.length;i++){
            int effectsPath=videoEditResourceUtil.effectBasics[i];
            //资源复制
            String path= FileUtil.copyAssets(mActivity.getApplicationContext(),
                    "json", "JC_effects_"+(i+1)+".json");
            SpecialEffectsBean bean=new SpecialEffectsBean(effectsPath,path);
            bean.name=basicsName[i];
            basicsEffects.add(bean);
        }

        // Film effects follow the same pattern with the DY_effects_ prefix. For example, i = 2
        // copies DY_effects_3.json.
        for(int i=0;i< filmName.length;i++){
            int effectsPath=videoEditResourceUtil.effectFilm[i];
            //资源复制
            String path= FileUtil.copyAssets(mActivity.getApplicationContext(),
                    "json", "DY_effects_"+(i+1)+".json");
            SpecialEffectsBean bean=new SpecialEffectsBean(effectsPath,path);
            bean.name=filmName[i];
            filmEffects.add(bean);
        }

        // Mew effects have no JSON path. Instead they copy a color asset and a mask asset, named
        // by effectColor[i] and effectMask[i], and are flagged isMv.
        for(int i=0;i< mewName.length;i++){
            int effectsPath=videoEditResourceUtil.effectMew[i];
            //资源复制
            String colorRes = videoEditResourceUtil.effectColor[i];
            String maskRes = videoEditResourceUtil.effectMask[i];

            String color= FileUtil.copyAssets(mActivity.getApplicationContext(),
                   colorRes);
            String mask= FileUtil.copyAssets(mActivity.getApplicationContext(),
                    maskRes);
            SpecialEffectsBean bean=new SpecialEffectsBean(effectsPath,"");
            bean.colorPath=color;
            bean.maskPath=mask;
            bean.name=mewName[i];
            bean.isMv=true;
            mewEffects.add(bean);
        }

        // dataLoaded is set before message 1103 is sent, so tab clicks work from the moment the
        // basics list appears.
        dataLoaded = true;
        message=handler.obtainMessage();
        message.what=1103;
        handler.sendMessage(message);
    }
    /**
     * This Handler has no Looper argument, so it binds to the thread that constructs the dialog.
     * The 1103 update therefore runs on that thread, not on the executor thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1103){
                loadingUtil.dismiss();
                specialEffectsAdapter.setData(basicsEffects);
            }
        }
    };

    Message message;

    public interface OnSpecialEffectsAddListener {
        void OnSpecialEffectsAdd(int index, SpecialEffectsBean effectsStickers);

        void OnConfirm(boolean isMv);

        void OnCancel(boolean isMv);
    }

    private OnSpecialEffectsAddListener onSpecialEffectsAddListener;

    boolean isMvEffect=false;
    public void setOnSpecialEffectsAddListener(OnSpecialEffectsAddListener onSpecialEffectsAddListener) {
        this.onSpecialEffectsAddListener = onSpecialEffectsAddListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(handler!=null){
            // Removes every queued callback and message, so a pending 1103 that has not been
            // handled yet will not refresh the adapter after dismissal.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
