/*
 * Base live view that owns a loading helper and tracks the dialogs and popup windows shown over
 * it, so that onDestroy can dismiss any still open. Dialogs add and remove themselves from the
 * list; popups are only ever added.
 */
package com.wn.livepusher.base;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;

import com.bridatix.common.util.LoadingUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.wn.chanf.mvp.BaseView;
import com.wn.livepusher.Contract;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGreenMattingLiveView extends BaseView<Contract.GreenMattingLivePresenter> {
    public LoadingUtil loadingUtil;
    /**
     * Not assigned in this class, so getLocalMediaLoader returns whatever a subclass stores, or
     * null.
     */
    protected LocalMediaLoader localMediaLoader;
    private List<Dialog> dialogList;
    private List<PopupWindow> popupWindows;

    public BaseGreenMattingLiveView(Activity context, Contract.GreenMattingLivePresenter presenter) {
        super(context, presenter);
        loadingUtil = new LoadingUtil(context);
    }

    public void showLoading(String tip) {
        if (loadingUtil != null) {
            // Only passes the tip to the loading helper's setMessage.
            loadingUtil.setMessage(tip);
        }
    }


    public void hideLoading() {
        if (loadingUtil != null) {
            loadingUtil.dismiss();
        }
    }

    public LocalMediaLoader getLocalMediaLoader() {
        return localMediaLoader;
    }

    public void addDialog(Dialog baseDialog) {
        try {
            // The lists are created lazily on first use, so both may still be null at onDestroy.
            if (dialogList == null) {
                dialogList = new ArrayList<>();
            }
            dialogList.add(baseDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPopupWindow(PopupWindow popupWindow) {
        if (popupWindows == null) {
            popupWindows = new ArrayList<>();
        }
        popupWindows.add(popupWindow);
    }

    public void removeDialog(Dialog baseDialog) {
        try {
            if (dialogList != null) {
                dialogList.remove(baseDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialogList!=null && dialogList.size()!=0){
            // dismiss()会把对话框从dialogList中移除，所以遍历副本
            for(Dialog dialog:new ArrayList<>(dialogList)){
                dialog.dismiss();
            }
        }

        if(popupWindows!=null && popupWindows.size()!=0){
            // PopupWindow dismiss does not remove entries from this list, so iterating it directly
            // is safe here, unlike dialogList.
            for(PopupWindow popupWindow:popupWindows){
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        }
    }
}
