/*
 * Base activity that sets the layout id given to its constructor. In onCreate it builds the toast,
 * loading and media-loader helpers, asks for manifest permissions, binds views with ButterKnife,
 * then calls the getIntentData and initView hooks in that order. Dialogs and popup windows
 * register here, so onDestroy can dismiss any still open, clear pending Handler messages and
 * detach the presenter. Status-bar setup runs once the window is attached and goes through the
 * setEnableImmersive and customImmersive hooks. The BaseView callbacks for toasts, loading and
 * errors go to the helpers and do nothing while those are null.
 */
package com.bridatix.common.base;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bridatix.common.R;
import com.bridatix.common.mvp.BasePresenter;
import com.bridatix.common.mvp.BaseView;
import com.bridatix.common.util.LoadingUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  父类
 * @param <T> Presenter类型
 * */
public class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseView{
    /**
     * 上下文
     * **/
    protected BaseActivity activity=this;
    /**
     * 布局资源
     * **/
    protected int mLayoutResID = -1;
    /**
     * 自行实现
     * **/
    protected T mPresenter;
    /**
     * 布局ID
     * **/
    public BaseActivity(int layoutId) {
        // With no no-arg constructor, every subclass passes its layout here, and onCreate hands
        // this id to setContentView.
        this.mLayoutResID = layoutId;
    }
    public BaseActivity(int layoutId,boolean needFinishApp) {
        this.mLayoutResID = layoutId;
        mNeedFinishApp=needFinishApp;
    }
    /**
     * 自行进行实现
     * **/
    public T getPresenter(){
        return mPresenter;
    }
    protected boolean inspectPresenterHasNull(){
        // Returns true and shows a short toast when there is no presenter, so callers can bail out
        // with if (inspectPresenterHasNull()) return; before touching mPresenter.
        if(mPresenter==null){
            onToast(" 当前无法进行操作  mPresenter = null ",false);
            return true;
        }
        return false;
    }
    /**
     * 文件扫描
     * **/
    protected LocalMediaLoader localMediaLoader;

    public LocalMediaLoader getLocalMediaLoader() {
        return localMediaLoader;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // NotchAdapter is initialized before initImmersive reads isHasNotch, and by this point the
        // window exists for the flag changes to act on.
        NotchAdapter.initAdapter(this);
        initImmersive();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定布局
        setContentView(mLayoutResID);
        // The helpers are built before testPermission, whose denial callback uses toastUtil, and
        // before the subclass hooks, which may call onToast or showLoading.
        toastUtil=new ToastUtil(getApplicationContext());
        loadingUtil=new LoadingUtil(this);
        localMediaLoader= LocalMediaLoader.getInstance(this);
        //权限判断
        testPermission();
        //绑定Butter-knife
        ButterKnife.bind(this);
        //获取Intent提交的数据
        getIntentData();
        //初始化数据
        initView();
        //避免布局被键盘顶上去  固定键盘高度
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Dialog管理 结束的时候自动将Dialog结束掉
     * */
    private List<Dialog> dialogList;
    /**
     * 添加Dialog  避免在Activty 结束的情况下 Dialog还显示
     * */
    public void addDialog(Dialog dialog){
         // The dialog is recorded only while the activity is not finishing, and the list is
         // created on first use. Adding the same dialog twice stores it twice.
         try {
             if(!isFinishing()){
            if(dialogList==null){
                dialogList=new ArrayList<>();
            }
            dialogList.add(dialog);
        }
         }catch (Exception e){
             e.printStackTrace();
         }
    }

    private List<PopupWindow>popupWindows;

    public void addPopupWindow(PopupWindow popupWindow){
        // This registration is done by BasePopupWindow's show methods, and onDestroy dismisses
        // every popup recorded here.
        if(popupWindows==null){
            popupWindows=new ArrayList<>();
        }
        popupWindows.add(popupWindow);
    }
    /**
     * 移除
     * */
    public void removeDialog(Dialog dialog){
        try {
            // Called from BaseDialog.dismiss, so a closed dialog is not dismissed again on
            // destroy. List.remove drops only the first matching entry.
            if(dialogList!=null){
                dialogList.remove(dialog);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that initHandler does not run after the activity is gone.
        if(mHandler!=null)mHandler.removeCallbacksAndMessages(null);
        if(dialogList!=null&&dialogList.size()!=0){
            //dismiss会从列表中移除，遍历副本
            for(Dialog dialog :new ArrayList<>(dialogList)){
                // Each BaseDialog.dismiss calls removeDialog, so iterating dialogList itself would
                // throw ConcurrentModificationException.
                dialog.dismiss();
            }
        }
        if(popupWindows!=null&&popupWindows.size()!=0){
            for(PopupWindow popupWindow :popupWindows){
                // BasePopupWindow.dismiss does not touch this list, so the list can be iterated
                // directly. Null entries are skipped.
                if(popupWindow!=null)popupWindow.dismiss();
            }
        }
        //避免内存泄漏 注销
        if(mPresenter!=null) mPresenter.detachView();
    }
	
	/**
     * 透明状态栏
     */
    private void initImmersive() {
        // If setEnableImmersive returns false, all status-bar changes are skipped. If
        // customImmersive returns true, the subclass handles them itself. Otherwise a notched
        // screen gets a colorPrimary status bar and any other screen gets the immersive one.
        if(!setEnableImmersive())return;
        //是自行管理沉浸
        if(customImmersive())return;
        if(NotchAdapter.isHasNotch()){
            //刘海屏沉浸
            NotchAdapter.notchNoImmersive(getWindow(),getResources().getColor(R.color.colorPrimary));
        }else {
            NotchAdapter.immersiveShowStatusBar(getWindow());
        }

    }
	/**
	 * Every message goes to initHandler. Exceptions thrown there are printed, not rethrown, so a
	 * failing subclass handler does not end the loop.
	 */
	protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                initHandler(msg);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
	protected Message message;


    /**
     * 自定义沉浸式
     * */
    protected boolean customImmersive(){
        return  false;
    }

    /**
     * 是否启动沉浸式
     * */
    protected boolean setEnableImmersive(){
        return true;
    }
	
    /********************************************  权限  start **********************************************************/
    private boolean isPermissionOk=false;

    private void testPermission(){
        // Asks for the manifest permissions not yet granted. On a denial, a long toast shows the
        // permission_warning string.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                isPermissionOk=true;
            }
            @Override
            public void onDenied(String permission) {
                isPermissionOk=false;
                toastUtil.toastLongShow(getResources().getString(R.string.permission_warning));
            }
        });
    }
    protected boolean mNeedFinishApp=false;


    /********************************************  权限  end **********************************************************/
    /********************************************  Toast  start **********************************************************/
    public ToastUtil toastUtil;

    @Override
    public void onToast(String msg,boolean isLongToast) {
       // Picks a long or short toast from the flag. Calls made before onCreate are dropped.
       if(toastUtil!=null){
           if(isLongToast){
               toastUtil.toastLongShow(msg);
           }else {
               toastUtil.toastShortShow(msg);
           }
       }
    }
    /********************************************   Toast  end **********************************************************/

    /********************************************  loading  start **********************************************************/
    public LoadingUtil loadingUtil;

    @Override
    public void showLoading(String message) {
        // Only sets the text on the LoadingUtil built in onCreate. Calls made before then do
        // nothing.
        if(loadingUtil!=null){
            loadingUtil.setMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if(loadingUtil!=null){
            loadingUtil.dismiss();
        }
    }

    @Override
    public void onError(String msg) {
        // Errors always use a long toast, whatever their length.
        if(toastUtil!=null){
            toastUtil.toastLongShow(msg);
        }
    }
    /********************************************   loading  end **********************************************************/
	/**
     * Handler
     * **/
    protected void initHandler(Message msg){}
    /**
     * 获取Intent提交的数据
     * **/
    public void getIntentData() {
    }
    /**
     * 初始化数据
     */
    public void initView() {

    }


}
