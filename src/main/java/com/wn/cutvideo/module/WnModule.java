/*
 * Exposes native screens and services to uni-app JavaScript through methods marked with
 * UniJSMethod, most of which act only when the SDK instance's context is an Activity. Screens are
 * started with startActivityForResult under the shared REQUEST_CODE, and onActivityResult turns a
 * returned "respond" extra into a global "vipEvent" for the JS side. The green video and photo
 * flows store their path and VIP flag in fields, ask for runtime permissions, and launch the
 * camera from onPermissionGranted once access is confirmed, either at once or later via
 * onRequestPermissionsResult. The remaining methods wrap the Unicorn customer-service API and
 * persist the login id.
 */
package com.wn.cutvideo.module;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.alibaba.fastjson.JSONObject;
import com.bridatix.editvideo.EditVideoMainActivity;
import com.bridatix.shoot.CameraRecordActivity;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.wn.livepusher.GreenMattingLiveActivity;
import com.wn.livepusher.InstructionsActivity;
import com.wn.utils.SPUtil;
import com.wn.utils.db.SPUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WnModule extends UniModule {

    String TAG = "TestModule";

    @UniJSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        // Logs the options and, if a callback was passed, answers with a fixed {"code":"success"}
        // object.
        Log.e(TAG, "testAsyncFunc--" + options);
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success");
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "success");
        return data;
    }

    /**
     * Request code for every activity started by this module, matched again in onActivityResult.
     */
    public static int REQUEST_CODE = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for REQUEST_CODE that carries a "respond" extra is handled here; every
        // other result goes to the superclass.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            String result = data.getStringExtra("respond");
            Log.e("TestModule", "原生页面返回----" + result);
            Map<String, Object> params = new HashMap();
            params.put("key", "value");
            // The JS side receives a fixed {"key":"value"} map, not the returned string, which is
            // only logged.
            mUniSDKInstance.fireGlobalEventCallback("vipEvent", params);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @UniJSMethod(uiThread = true)
    public void gotoNativePage(String id) {
        Log.i("LLL ID:", id);
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), EditVideoMainActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @UniJSMethod(uiThread = true)
    public void showAdScreen() {

    }

    @UniJSMethod(uiThread = true)
    public void gotoCameralPushPage(int isVip, String videoPath) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // A missing preference yields the default false, so the instructions screen is shown.
            boolean isShowInstructions = (boolean) SPUtils.get("key_live_pusher_instructions", false);
            // Both branches pass the same "is_vip" and "green_video_path" extras and differ only
            // in the target activity.
            if (isShowInstructions) {
                Intent intent = new Intent(mUniSDKInstance.getContext(), GreenMattingLiveActivity.class);
                intent.putExtra("is_vip", isVip);
                intent.putExtra("green_video_path", videoPath);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            } else {
                Intent intent = new Intent(mUniSDKInstance.getContext(), InstructionsActivity.class);
                intent.putExtra("is_vip", isVip);
                intent.putExtra("green_video_path", videoPath);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * Path and VIP flag kept between a permission request and the camera launch in
     * onPermissionGranted; a second call before the result arrives overwrites them.
     */
    String mFlePath = "";
    int mIsVip = 0;
    /**
     * Request codes that select which camera mode onPermissionGranted opens.
     */
    private static final int CODE_PERMISSION_GREEN_VIDEO = 100;
    private static final int CODE_PERMISSION_GREEN_PHOTO = 101;
    /**
     * Permissions the green video and photo flows ask for before opening the camera.
     */
    public static final String[] PERMISSION_TAKE_LIVE_PUSHER = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,

            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Gets denied permissions.
     *
     * @param context the context
     * @param permissions the permissions
     * @return the denied permissions
     */
    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        // Collects only the permissions not yet granted, so with CAMERA already granted, just the
        // other four are requested.
        List<String> deniedPermissions = new ArrayList<>(2);
        for (String perm : permissions) {
            if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(perm);
            }
        }
        return deniedPermissions;
    }

    /**
     * Request permission.
     *
     * @param activity the activity
     * @param perms the perms
     * @param requestResult the request result
     */
    protected void requestPermission(Activity activity, String[] perms, final int requestResult) {
        // Below Android 6.0 there is no runtime prompt, so the flow continues as granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = getDeniedPermissions(activity, perms);
            // When nothing is missing, the camera opens at once without a system dialog.
            if (deniedPermissions.isEmpty()) {
                onPermissionGranted(requestResult);
            } else {
                String[] array = new String[deniedPermissions.size()];
                deniedPermissions.toArray(array);
                // The outcome arrives asynchronously in onRequestPermissionsResult with the same
                // request code.
                ActivityCompat.requestPermissions(activity, array, requestResult);
            }
        } else {
            onPermissionGranted(requestResult);
        }
    }

    /**
     * An empty results array, as delivered when the request is cancelled, counts as not granted.
     */
    private static boolean isGrantedResult(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One denied entry is enough to treat the whole request as refused.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Routes the outcome by request code, so the code passed to requestPermission decides what
        // happens afterwards.
        if (isGrantedResult(grantResults)) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    protected void onPermissionDenied(final int requestResult) {
        // Shows a short toast; the flow ends and nothing is launched.
        Toast.makeText(mUniSDKInstance.getContext(), "请授权后使用", Toast.LENGTH_SHORT).show();
    }

    protected void onPermissionGranted(final int requestResult) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Only CODE_PERMISSION_GREEN_VIDEO and CODE_PERMISSION_GREEN_PHOTO are accepted; any
            // other code throws AssertionError, so requestPermission must be called with one of
            // these two.
            switch (requestResult) {
                case CODE_PERMISSION_GREEN_VIDEO:
                    // The video and photo launches differ only in the third argument, 0 here and 1
                    // in the photo case, and both read the stored path and VIP flag.
                    CameraRecordActivity.launchActivity((Activity) mUniSDKInstance.getContext(), 1,
                            0, mIsVip, mFlePath, REQUEST_CODE);
                    break;
                case CODE_PERMISSION_GREEN_PHOTO:
                    CameraRecordActivity.launchActivity((Activity) mUniSDKInstance.getContext(), 1,
                            1, mIsVip, mFlePath, REQUEST_CODE);
                    break;
                default:
                    throw new AssertionError("This should not be the case.");
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoGreenVideo(int isVip, String videoPath) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // Stored before the request because the launch may happen later, after the permission
            // dialog.
            mFlePath = videoPath;
            mIsVip = isVip;
            requestPermission((Activity) mUniSDKInstance.getContext(), PERMISSION_TAKE_LIVE_PUSHER, CODE_PERMISSION_GREEN_VIDEO);
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoGreenPhoto(int isVip, String videoPath) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // The given path and VIP flag are stored for the photo flow.
            mFlePath = videoPath;
            mIsVip = isVip;
            requestPermission((Activity) mUniSDKInstance.getContext(), PERMISSION_TAKE_LIVE_PUSHER, CODE_PERMISSION_GREEN_PHOTO);
        }
    }

    @UniJSMethod(uiThread = true)
    public void openService(String params) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // The consult source and title strings are fixed; the params argument is not used.
            ConsultSource consultSource = new ConsultSource("doujia", "抖加助手", "custom information string");
            Unicorn.openServiceActivity(mUniSDKInstance.getContext(),
                    "在线客服",
                    consultSource
            );
        }
    }

    @UniJSMethod(uiThread = true)
    public void updateUserInfo(String params) {
        Log.i("UUUUU", params);
    }

    @UniJSMethod(uiThread = true)
    public void serviceLogin(String openId, String unionId) {
        YSFUserInfo userInfo = new YSFUserInfo();
        // The openId becomes the service user id and the unionId goes into the data field; the
        // openId is also persisted under "USER_ID".
        userInfo.userId = openId;
        userInfo.data = unionId;

        Unicorn.setUserInfo(userInfo);
        SPUtil.set("USER_ID", openId);
    }

    @UniJSMethod(uiThread = true)
    public void serviceLogout(String params) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Unicorn.logout();
        }
    }
}
