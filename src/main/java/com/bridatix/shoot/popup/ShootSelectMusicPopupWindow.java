/*
 * Shows a vertical list of music entries from the shared ShootResourceUtil in a popup, with a
 * close icon that dismisses it and a clear text that reports to an optional OnClearMusicListener.
 * The constructor obtains the resource holder and creates the adapter before initView, which fills
 * the list once. Picking an entry is reported through the adapter's listener, which
 * setOnSelectedMusicListener forwards.
 */
package com.bridatix.shoot.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.shoot.R;
import com.bridatix.shoot.adapter.ShootSelectMusicAdapter;
import com.bridatix.shoot.util.ShootResourceUtil;

public class ShootSelectMusicPopupWindow extends BasePopupWindow {

    private ShootResourceUtil shootResourceUtil;
    private ShootSelectMusicAdapter shootSelectMusicAdapter;

    private ImageView close;
    private RecyclerView musicList;
    private TextView clear;
    private OnClearMusicListener onClearMusicListener;

    public ShootSelectMusicPopupWindow(View contentView, int width, int height, Activity act) {
        super(contentView, width, height, act);
        // Obtained before initView, which reads its music list.
        if (shootResourceUtil == null) {
            shootResourceUtil = ShootResourceUtil.getInstance(act);
        }
        shootSelectMusicAdapter = new ShootSelectMusicAdapter(act);
        initView(contentView);
    }

    private void initView(View contentView) {
        close = contentView.findViewById(R.id.selector_audio_iv_finish);
        clear = contentView.findViewById(R.id.clear_music);
        musicList = contentView.findViewById(R.id.select_popup_window_list);
        musicList.setAdapter(shootSelectMusicAdapter);
        // The music list is handed to the adapter once, at construction.
        shootSelectMusicAdapter.setResList(shootResourceUtil.getMusics());
        musicList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Clearing does not dismiss the popup, and does nothing when no listener is set.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClearMusicListener!=null){
                    onClearMusicListener.onClear();
                }
            }
        });
    }


    /**
     * Forwards to the adapter created in the constructor, which reports the picked entry.
     */
    public void setOnSelectedMusicListener(ShootSelectMusicAdapter.OnSelectedMusicListener onSelectedMusicListener) {
        if(shootSelectMusicAdapter!=null){
            shootSelectMusicAdapter.setOnSelectedMusicListener(onSelectedMusicListener);
        }
    }

    public void setOnClearMusicListener(OnClearMusicListener onClearMusicListener) {
        this.onClearMusicListener = onClearMusicListener;
    }

    /**
     * Callback for the clear button; onClear takes no arguments, so the receiver decides what
     * clearing means.
     */
    public interface OnClearMusicListener {
        public void onClear();
    }
}
