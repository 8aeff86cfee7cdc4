/*
 * Dialog fragment that shows background music items in a three-column grid. It has a back button
 * that hides the dialog and a link that opens BgmLibActivity to edit the lists. The adapter is
 * built on mBgmItemList, and loadMyBgmData refills that list in place once it exists, so it should
 * run before the view is created. When the library activity returns result code 200, the list is
 * reloaded from SPUtils and the adapter is notified. Item clicks and back clicks are forwarded to
 * listeners set by the host, and show and toggle let one instance be shown and hidden repeatedly.
 */
package com.wn.livepusher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taobao.weex.utils.WXJsonUtils;
import com.wn.cutvideo.R;
import com.wn.cutvideo.widget.GridItemDeviderDecoration;
import com.wn.livepusher.adapter.BgmNineGridAdapter;
import com.wn.livepusher.model.BgmItem;
import com.wn.utils.db.SPUtils;
import com.wn.utils.file.WnFileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * desc   : 背景音乐列表
 */
public class BgmDialogFragment extends AppCompatDialogFragment {
    private OnCancelListener mOnCancelListener ;
    private OnBgmItemClickListener mOnBgmItemClickListener ;
    private BgmNineGridAdapter mBgmNineGridAdapter;
    /**
     * Created by loadMyBgmData and afterwards only cleared and refilled, never replaced, so the
     * reference handed to the adapter stays current.
     */
    private ArrayList<BgmItem> mBgmItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this comes
        // first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.livepusher_audio_effect_view,container,false);
        ImageButton btnBack = rootView.findViewById(R.id.livepusher_ibtn_back);
        btnBack.setOnClickListener(view -> {
            // The dialog is visible when this is clicked, so toggle takes the dismiss branch; the
            // tag matters only for the show branch.
            toggle(getFragmentManager(),"pusher_audio_fragment");
            if (mOnCancelListener!=null){
                mOnCancelListener.onCancel();
            }
        });
        TextView tvLibraryAudio = rootView.findViewById(R.id.tv_library_audio);
        tvLibraryAudio.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(),BgmLibActivity.class);
            // The list is passed only when it is non-empty; with no extra, BgmLibActivity skips
            // setting up its "my music" grid.
            if (mBgmItemList !=null && mBgmItemList.size()>0){
                intent.putParcelableArrayListExtra("key_bgm_data",mBgmItemList);
            }
            // onActivityResult below checks only the result code, not this request code.
            startActivityForResult(intent,200);
        });
        RecyclerView listBgm = rootView.findViewById(R.id.rv_grid_bgm);
        GridLayoutManager nineGridLayoutManager = new GridLayoutManager(getContext(),3);
        listBgm.setLayoutManager(nineGridLayoutManager);
        //item间距
        listBgm.addItemDecoration(new GridItemDeviderDecoration(getActivity(),1,0));
        // The adapter receives the list reference as it is now; it is null if loadMyBgmData has
        // not run.
        mBgmNineGridAdapter = new BgmNineGridAdapter(mBgmItemList);
        listBgm.setAdapter(mBgmNineGridAdapter);
        mBgmNineGridAdapter.setOnItemClickListener(item -> {
            if (mOnBgmItemClickListener!=null){
                mOnBgmItemClickListener.onItemClick(item);
            }
        });

        return rootView;
    }


    public void  setOnCancelListener(OnCancelListener onCancelListener){
        this.mOnCancelListener = onCancelListener;
    }

    public void setOnBgmItemClickListener(OnBgmItemClickListener listener){
        this.mOnBgmItemClickListener = listener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 音乐库页面修改了数据时返回 200
        if (resultCode == 200){
            // BgmLibActivity returns 200 only after applySave, so visits without a save leave the
            // list untouched.
            loadMyBgmData();
            mBgmNineGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
//        整个外部透明
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams lp = window.getAttributes();
//      dialog 背景不变暗
        lp.dimAmount = 0.0f;
//      设置y方向的偏移,底部的间距
        lp.y = 100;
        window.setAttributes(lp);

        Dialog dialog = getDialog();
        if (dialog != null) {
            //设置dialog的宽高为屏幕的宽高
            DisplayMetrics metrics = new DisplayMetrics();
            // The window is sized to the display's full pixel size; for example, 1080x2340 metrics
            // give a 1080x2340 dialog window.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            //设置dialog的宽高为屏幕的宽高
            int width = metrics.widthPixels * 1 ;
            int height = metrics.heightPixels * 1 ;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Appends the bundled asset list; it is called only when nothing is saved under the "my music"
     * key.
     */
    private void loadDefaultBgmData(){
        String jsonString = WnFileUtil.readAssetsFile("default_bgm_data.json");
        mBgmItemList.addAll(WXJsonUtils.getList(jsonString,BgmItem.class));
    }

    /**
     * Rebuilds the list from saved items and falls back to the bundled defaults. For example, 4
     * saved items give 4 entries, and none gives the default list. The list has just been cleared,
     * so the size check is always true and the defaults load whenever nothing is saved.
     */
    public void loadMyBgmData(){
        BgmItem[] itemArray = SPUtils.get("key_live_pusher_bgm_data_my",new BgmItem[]{});
        if (mBgmItemList==null){
            mBgmItemList = new ArrayList<>();
        }else {
            mBgmItemList.clear();
        }
        if (itemArray!=null && itemArray.length>0){
            mBgmItemList.addAll(Arrays.asList(itemArray));
        }else {
            if (mBgmItemList.size()==0){
                loadDefaultBgmData();
            }
        }
    }

    /**
     * Returns the live list rather than a copy; it is null before loadMyBgmData has run.
     */
    public List<BgmItem> getBgmItemList(){
        return mBgmItemList;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // Removing this fragment first lets show run again on an instance that is still added
            // to the manager. Any exception is printed and swallowed, so a failed show leaves the
            // dialog hidden.
            FragmentTransaction ft1 = manager.beginTransaction();
            ft1.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Exceptions raised while dismissing are printed and ignored, so callers never see them.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isVisible is true only when the fragment is added, not hidden, and its view is attached and
     * visible.
     */
    public void toggle(FragmentManager fragmentManager,String tag){
        if(isVisible()){
            dismissAllowingStateLoss();
        }else {
            show(fragmentManager,tag);
        }
    }

    /**
     * These interfaces are package-private, so only classes in com.wn.livepusher can implement
     * them.
     */
    interface OnCancelListener{
        void onCancel();
    }

    interface OnBgmItemClickListener{
        void onItemClick(BgmItem item);
    }
}
