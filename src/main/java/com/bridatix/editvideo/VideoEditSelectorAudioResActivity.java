/*
 * Presents a music picker with two tabs. The first tab lists recommended tracks from
 * AudioResourceUtil. The second toggles between an extract-music button and the device's local
 * tracks loaded through localMediaLoader. One SelectorAudioResAdapter shows every list and is
 * re-fed a list plus a tag string on each switch; the tag tells the confirm callback which list a
 * position indexes. Confirming appends the item to selectList, hands that list to localMediaLoader
 * and finishes with the incoming result code, and a successful extraction through
 * VideoEditSelectorResActivity finishes with that same code.
 */
package com.bridatix.editvideo;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.AudioResourceUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.editvideo.adapter.SelectorAudioResAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoEditSelectorAudioResActivity extends BaseActivity {

    @BindView(R2.id.video_edit_selector_rv_audio)
    RecyclerView audioResource;
    @BindView(R2.id.video_edit_selector_tv_audio)
    TextView audioTv;
    @BindView(R2.id.video_edit_selector_audio_iv_finish)
    ImageView close;
    @BindView(R2.id.video_edit_selector_music_tab)
    TabLayout tabLayout;
    @BindView(R2.id.video_edit_load_music_ll)
    LinearLayout selectorMusicLl;
    @BindView(R2.id.video_edit_selector_extract_music_ll)
    LinearLayout extractMusicLl;
    @BindView(R2.id.video_edit_selector_local_music_ll)
    LinearLayout loadMusicLl;
    @BindView(R2.id.video_edit_selector_extract_music_img)
    ImageView extractMusicImg;
    @BindView(R2.id.video_edit_selector_local_music_img)
    ImageView loadMusicImg;
    @BindView(R2.id.video_edit_selector_extract_music_tv)
    TextView extractMusicTv;
    @BindView(R2.id.video_edit_selector_local_music_tv)
    TextView loadMusicTv;
    @BindView(R2.id.video_edit_extract_music_btn_tv)
    TextView  extractMusicBtnTv;       //提取音乐按钮

    SelectorAudioResAdapter audioResAdapter;
    private AudioResourceUtil audioResourceUtil;
    private List<MediaEntityBean> audioList;     //本地音乐列表
    private List<MediaEntityBean> selectList;
    /**
     * Read from the "result_code" extra and returned on confirm and after extraction; the close
     * button returns 2005 instead.
     */
    private int resultCode;
    private List<MediaEntityBean> recommendMusicList;     //推荐音乐列表
    /**
     * Remembers the second tab's last sub-option so reselecting that tab restores it; starting at
     * 3000 makes the extract button show first.
     */
    int currentType=3000;     //3000 提取音乐, 3001 本地音乐

    /**
     * The lists are created here so initResource's clear calls and the listeners never meet null.
     */
    public VideoEditSelectorAudioResActivity() {
        super(R.layout.activity_video_edit_selector_audio_res);
        audioList = new ArrayList<>();
        selectList = new ArrayList<>();
        recommendMusicList = new ArrayList<>();
    }

    @Override
    public void getIntentData() {
          // Falls back to 2004 when the caller sent no "result_code" extra.
          resultCode= getIntent().getIntExtra("result_code", 2004);
    }

    @Override
    public void initView() {
        audioResAdapter = new SelectorAudioResAdapter();
        // Must run before setMusics so recommendMusicList holds AudioResourceUtil's tracks rather
        // than the empty constructor list.
        initResource();
        audioTv.setAlpha(1);
        audioResAdapter.setMusics(recommendMusicList, "recommend");
        audioResource.setItemAnimator(null);
        audioResource.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        audioResource.setAdapter(audioResAdapter);
        audioResAdapter.setOnSelectorAudioListener(new SelectorAudioResAdapter.OnSelectorAudioListener() {
            @Override
            public void onSelectorAudioConfirm(int position,String urlType) {
                // The tag given to setMusics comes back here and picks the list; e.g. position 2
                // with "local" adds audioList's third track. Any other tag adds nothing but still
                // finishes with resultCode.
                if (urlType == "local") {
                    selectList.add(audioList.get(position));
                    localMediaLoader.setSelects(selectList);
                } else if (urlType == "recommend") {
                    selectList.add(recommendMusicList.get(position));
                    localMediaLoader.setSelects(selectList);
                }
                setResult(resultCode);   //返回传入的结果码
                finish();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2005);   //返回2005
                finish();
            }
        });
        // Tab 0 is recommended music and tab 1 local music, matching the positions checked below;
        // the tabs are added before the listener is attached, so the first tab's automatic
        // selection fires no callback and the recommended list set above covers that state.
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.jianying_dialog_SoundDialog_XML_textView_recommend_music));
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.jianying_dialog_SoundDialog_XML_textView_load_music));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // On tab 1 the content follows currentType: 3000 hides the list and shows the
                // extract button, 3001 shows local tracks.
                if (tab.getPosition() == 1) {
                    selectorMusicLl.setVisibility(View.VISIBLE);
                    if(3000==currentType){
                        audioResource.setVisibility(View.GONE);
                        extractMusicBtnTv.setVisibility(View.VISIBLE);
                    }else{
                        audioResource.setVisibility(View.VISIBLE);
                        audioResAdapter.setMusics(audioList, "local");
                        extractMusicBtnTv.setVisibility(View.GONE);
                    }
                } else {
                    // Any other tab hides the second tab's controls and restores the recommended
                    // list.
                    selectorMusicLl.setVisibility(View.GONE);
                    extractMusicBtnTv.setVisibility(View.GONE);
                    audioResource.setVisibility(View.VISIBLE);
                    audioResAdapter.setMusics(recommendMusicList, "recommend");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

      // The two sub-options act as a toggle: each sets currentType, highlights its own icon and
      // text and dims the other's.
      extractMusicLl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              currentType=3000;
              extractMusicImg.setImageResource(R.drawable.icon_extract_music_check);
              extractMusicTv.setTextColor(Color.WHITE);
              loadMusicImg.setImageResource(R.drawable.icon_local_music_uncheck);
              loadMusicTv.setTextColor(getResources().getColor(com.bridatix.common.R.color.unCheckStatus));
              extractMusicBtnTv.setVisibility(View.VISIBLE);
              audioResource.setVisibility(View.GONE);
          }
      });
      loadMusicLl.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              currentType=3001;
              extractMusicImg.setImageResource(R.drawable.icon_extract_music_uncheck);
              extractMusicTv.setTextColor(getResources().getColor(com.bridatix.common.R.color.unCheckStatus));
              loadMusicImg.setImageResource(R.drawable.icon_local_music_check);
              loadMusicTv.setTextColor(Color.WHITE);
              extractMusicBtnTv.setVisibility(View.GONE);
              audioResource.setVisibility(View.VISIBLE);
              audioResAdapter.setMusics(audioList, "local"); //设置和展示本地音乐列表
          }
      });
       // Opens the media selector limited to one pick and asks it to answer with 2003, which
       // onActivityResult checks together with request 1666.
       extractMusicBtnTv.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent selectorActivityIntent = new Intent(VideoEditSelectorAudioResActivity.this,
                       VideoEditSelectorResActivity.class);
               selectorActivityIntent.putExtra("max_count", 1);
               selectorActivityIntent.putExtra("result_code", 2003);  //进行返回结果码的设置
               startActivityForResult(selectorActivityIntent, 1666);
           }
       });
    }

    /**
     * 初始化资源：本地音乐由LocalMediaLoader加载，推荐音乐由AudioResourceUtil提供
     */
    private void initResource() {
        if (audioList != null) {
            audioList.clear();
        }
        if (selectList.size() != 0) {
            selectList.clear();
        }
        audioResourceUtil = new AudioResourceUtil(getApplicationContext());  //创建推荐音乐的查询工具
        // audioList is replaced only on completion, and onError keeps the current contents; the
        // adapter gets whatever the field holds when the local view is shown.
        localMediaLoader.loadMusic(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {
                audioList = LocalMediaLoader.getInstance(VideoEditSelectorAudioResActivity.this).getMusics();
            }

            @Override
            public void onError() {
            }
        });
        // Taken directly, so the recommended list is ready before initView hands it to the
        // adapter.
        recommendMusicList = audioResourceUtil.getMusicList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result, such as backing out of the selector, leaves this screen
        // open.
        if(requestCode==1666&&resultCode==2003){
            setResult(this.resultCode);  //结束当前页面之前，转发带来的结果码
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both track lists when the screen is destroyed; selectList is not touched.
        if (audioList != null) {
            audioList.clear();
            audioList=null;
        }
        if (recommendMusicList != null) {
            recommendMusicList.clear();
            recommendMusicList = null;
        }
    }
}
