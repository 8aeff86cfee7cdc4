/*
 * Lets the user pick one audio track and returns to the caller through setResult. The track comes
 * either from a recommended list fetched over HTTP or from music found on the device. initView
 * builds the adapter and starts loading both sources via initResource. It then wires two tabs: tab
 * 0 shows the recommended list, and tab 1 shows a choice between extracting music from a video and
 * local files, remembered in currentType. Confirming a row appends that entry to selectList, hands
 * the list to localMediaLoader and finishes; the extract path instead launches a second picker and
 * finishes when that picker reports back.
 */
package com.bridatix.shoot;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.shoot.adapter.ShootSelectorAudioResAdapter;
import com.bridatix.shoot.bean.WnMusicInfo;
import com.bridatix.shoot.util.TCHttpURLClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择音乐来源
 *
 */

public class ShootSelectorAudioResActivity extends BaseActivity {

    /**
     * Request code for the picker started by the extract button; onActivityResult only reacts when
     * the returned request code equals this.
     */
    private static final int MUSICS_REQUEST_CODE = 1666;
    @BindView(R.id.shoot_selector_rv_audio)
    RecyclerView audioResource;
    @BindView(R.id.shoot_selector_tv_audio)
    TextView audioTv;
    @BindView(R.id.shoot_selector_audio_iv_finish)
    ImageView close;
    @BindView(R.id.shoot_selector_music_tab)
    TabLayout tabLayout;
    @BindView(R.id.shoot_load_music_ll)
    LinearLayout selectorMusicLl;
    @BindView(R.id.shoot_selector_extract_music_ll)
    LinearLayout extractMusicLl;
    @BindView(R.id.shoot_selector_local_music_ll)
    LinearLayout loadMusicLl;
    @BindView(R.id.shoot_selector_extract_music_img)
    ImageView extractMusicImg;
    @BindView(R.id.shoot_selector_local_music_img)
    ImageView loadMusicImg;
    @BindView(R.id.shoot_selector_extract_music_tv)
    TextView extractMusicTv;
    @BindView(R.id.shoot_selector_local_music_tv)
    TextView loadMusicTv;
    @BindView(R.id.shoot_extract_music_btn_tv)
    TextView extractMusicBtnTv;

    /**
     * Shared by both tabs: setMusics swaps its contents between recommendMusicList and audioList,
     * tagging them "recommend" or "local", and that tag comes back in onSelectorAudioConfirm.
     */
    ShootSelectorAudioResAdapter audioResAdapter;

    /**
     * Emptied by initResource and later replaced as a whole by the loader's list, so the adapter
     * only shows the new list once a handler passes audioList to setMusics again.
     */
    private List<MediaEntityBean> audioList = new ArrayList<>();
    /**
     * Confirmed entries handed to localMediaLoader.setSelects; initResource empties it so the
     * screen starts with no selection.
     */
    private List<MediaEntityBean> selectList = new ArrayList<>();
    /**
     * Starts empty and is replaced by a fresh list in getBGMList's success callback rather than
     * filled in place.
     */
    private List<MediaEntityBean> recommendMusicList = new ArrayList<>();
    /**
     * Code passed to setResult when a track is chosen, either directly or after the video picker
     * reports back.
     */
    private int resultCode;
    // 3000: extract music from video, 3001: local music
    int currentType = 3000;

    public ShootSelectorAudioResActivity() {
        super(R.layout.activity_shoot_selector_audio_res);
    }

    @Override
    public void getIntentData() {
        // Falls back to 2004 when the caller did not put a "result_code" extra.
        resultCode = getIntent().getIntExtra("result_code", 2004);
    }

    @Override
    protected boolean customImmersive() {
        // On a notched device the window is set non-immersive and true is returned; otherwise
        // false is returned.
        if (NotchAdapter.isHasNotch()) {
            NotchAdapter.notchNoImmersive(getWindow(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void initView() {
        audioResAdapter = new ShootSelectorAudioResAdapter(this);
        // Loading starts here, but recommendMusicList is still empty at this point, so the
        // setMusics call below shows nothing until the HTTP callback refreshes the adapter.
        initResource();

        audioTv.setAlpha(1.0f);
        audioResAdapter.setMusics(recommendMusicList, "recommend");

        // No item animator, so rows are replaced without animation when the adapter's list is
        // swapped.
        audioResource.setItemAnimator(null);
        audioResource.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        audioResource.setAdapter(audioResAdapter);
        audioResAdapter.setOnSelectorAudioListener(new ShootSelectorAudioResAdapter.OnSelectorAudioListener() {
            @Override
            public void onSelectorAudioConfirm(int position, String type) {

                // The position only makes sense against the list named by the type tag, so the tag
                // picks whether audioList or recommendMusicList is indexed.
                if (type == "local") {
                    selectList.add(audioList.get(position));
                    localMediaLoader.setSelects(selectList);
                } else if (type == "recommend") {
                    selectList.add(recommendMusicList.get(position));
                    localMediaLoader.setSelects(selectList);
                }

                // The result is set and the screen closed whether or not either type branch
                // matched.
                setResult(resultCode);
                finish();

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without choosing reports 2005 instead of resultCode.
                setResult(2005);
                finish();
            }
        });
        // Tab order matters: onTabSelected treats position 1 as the load tab and every other
        // position as the recommended tab.
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.jianying_dialog_SoundDialog_XML_textView_recommend_music));
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.jianying_dialog_SoundDialog_XML_textView_load_music));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 1 restores whichever sub-option currentType holds; for example, after a tap
                // on local (3001), reselecting tab 1 shows the list with audioList instead of the
                // extract button.
                if (tab.getPosition() == 1) {
                    selectorMusicLl.setVisibility(View.VISIBLE);
                    if (3000 == currentType) {
                        audioResource.setVisibility(View.GONE);
                        extractMusicBtnTv.setVisibility(View.VISIBLE);
                    } else {
                        audioResource.setVisibility(View.VISIBLE);
                        audioResAdapter.setMusics(audioList, "local");
                        extractMusicBtnTv.setVisibility(View.GONE);
                    }
                } else {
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
        // Each sub-option handler sets currentType first, so onTabSelected can later restore the
        // same view, then swaps the check icon and text colour between the two options.
        extractMusicLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = 3000;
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
                currentType = 3001;
                extractMusicImg.setImageResource(R.drawable.icon_extract_music_uncheck);
                extractMusicTv.setTextColor(getResources().getColor(com.bridatix.common.R.color.unCheckStatus));
                loadMusicImg.setImageResource(R.drawable.icon_local_music_check);
                loadMusicTv.setTextColor(Color.WHITE);
                extractMusicBtnTv.setVisibility(View.GONE);
                audioResource.setVisibility(View.VISIBLE);
                audioResAdapter.setMusics(audioList, "local");
            }
        });
        extractMusicBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the resource picker limited to one item with result_code 2003, which is
                // the value onActivityResult later checks.
                Intent intent = new Intent(ShootSelectorAudioResActivity.this, ShootSelectorResActivity.class);
                intent.putExtra("max_count", 1);
                intent.putExtra("result_code", 2003);
                startActivityForResult(intent, MUSICS_REQUEST_CODE);
            }
        });
    }

    private void initResource() {
        if (audioList != null) {
            audioList.clear();
        }

        if (selectList.size() != 0) {
            selectList.clear();
        }
        // onComplete reads the list from the LocalMediaLoader singleton rather than from a
        // callback argument; onError does nothing, leaving audioList as the empty list cleared
        // above.
        localMediaLoader.loadMusic(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {

                audioList = LocalMediaLoader.getInstance(ShootSelectorAudioResActivity.this).getMusics();

            }

            @Override
            public void onError() {
            }
        });
        getBGMList();
    }

    private void getBGMList() {
        // On error nothing happens, so the recommended tab keeps whatever list it had.
        TCHttpURLClient.getInstance().get("https://api.media-catalog.example/v1/dj/zs/audios",
                new TCHttpURLClient.OnHttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a top-level object holding data.audios; a missing key or
                            // malformed text throws JSONException, which is caught below and
                            // leaves recommendMusicList unchanged.
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonData.getJSONArray("audios");
                            // 列表数据解析
                            Type type = new TypeToken<ArrayList<WnMusicInfo>>() {}.getType();
                            // The anonymous TypeToken subclass keeps the ArrayList<WnMusicInfo>
                            // element type at runtime so Gson builds WnMusicInfo objects.
                            ArrayList<WnMusicInfo> list = new Gson().fromJson(jsonArray.toString(), type);
                            List<MediaEntityBean> dataList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                MediaEntityBean audioDataBean = new MediaEntityBean();
                                audioDataBean.path = list.get(i).getUrl();
                                audioDataBean.name = list.get(i).getTitle();
                                audioDataBean.avatar = list.get(i).getAvatar();
                                // Only url, title, avatar and subtitle come from the server; every
                                // remote track gets this fixed author and a duration of 0.
                                audioDataBean.author = "未知歌手";
                                audioDataBean.subtitle = list.get(i).getSubtitle();
                                audioDataBean.duration = 0;
                                dataList.add(audioDataBean);
                            }
                            recommendMusicList = dataList;
                            // runOnUiThread makes sure the adapter is changed on the main thread,
                            // whichever thread calls onSuccess.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    audioResAdapter.setMusics(recommendMusicList, "recommend");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the picker's 2003 must match; this.resultCode is needed
        // because the parameter of the same name shadows the field.
        if (requestCode == MUSICS_REQUEST_CODE && resultCode == 2003) {
            setResult(this.resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both track lists are cleared and released when the screen is destroyed.
        if (audioList != null) {
            audioList.clear();
            audioList = null;
        }
        if (recommendMusicList != null) {
            recommendMusicList.clear();
            recommendMusicList = null;
        }
    }

}
