/*
 * Plays the host's side of one or more JS calls into WnModule, named by system properties, and
 * prints each step with a HOST prefix. run registers two cameras, a one-second media player and a
 * host activity, optionally seeds stored state, and then hands each call to call(). call() invokes
 * the annotated method by reflection and answers any new permission request. It also reports
 * toasts and customer-service state. If the module started a screen, it builds that screen, gives
 * it a surface, saves a picture of it and hands its result back. The static fields answered and
 * toasts carry state across calls, so each request and toast is reported once.
 */
package com.wn.cutvideo;

import static com.bridatix.shoot.CameraRecordJobsTest.find;
import static com.bridatix.shoot.CameraRecordJobsTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.qiyukf.unicorn.api.Unicorn;
import com.wn.cutvideo.module.WnModule;
import com.wn.utils.db.SPUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The uni-app host's part, run by name (not a test):
 * mvn -B test -Dtest=HostExample -Dcall=gotoGreenVideo -Dargs=0,/path/to/background.mp4
 * Several calls: -Dcall=serviceLogin;openService;serviceLogout -Dargs='openId,unionId;;'.
 * -Dgrant=false denies the permissions the module asks for; -Dnoremind=true starts as after a
 * first live run on which the user ticked "don't remind" and granted the permissions;
 * -Dclick=iv_close_marquee taps that view on the opened screen (the user's part).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * Every line goes to standard output with a HOST prefix, so it can be picked out from other
     * output.
     */
    static void step(String text) {
        System.out.println("HOST " + text);
    }

    @Test
    public void run() throws Exception {
        String call = System.getProperty("call", "testAsyncFunc");
        String args = System.getProperty("args", "");
        // Anything but the exact text "false" grants, and that includes an unset property.
        boolean grant = !"false".equals(System.getProperty("grant"));
        for (int id = 0; id < 2; id++) {            // the device's back and front cameras
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the device's media player: every source plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        step("host activity " + host);
        if ("true".equals(System.getProperty("noremind"))) {
            SPUtils.put("key_live_pusher_instructions", true);
            shadowOf(host.getApplication()).grantPermissions(WnModule.PERMISSION_TAKE_LIVE_PUSHER);
            step("stored: live instructions not to be shown again; live permissions granted");
        }
        UniSDKInstance instance = new UniSDKInstance(host);
        WnModule module = new WnModule();
        module.setUniSDKInstance(instance);
        step("module " + module + " created over the instance");

        // A limit of -1 keeps trailing empty strings: "openId,unionId;;" gives three argument
        // lists for three calls. The calls themselves drop trailing empties.
        String[] argsOfCalls = args.split(";", -1);
        String[] calls = call.split(";");
        for (int c = 0; c < calls.length; c++) {
            // A call beyond the last argument list gets empty arguments.
            call(module, host, calls[c], c < argsOfCalls.length ? argsOfCalls[c] : "", grant);
        }
        // Global events the module fired during all the calls are listed at the end, as JSON.
        for (UniSDKInstance.GlobalEvent event : instance.getFiredEvents()) {
            step("global event to JS: " + event.name + " " + JSON.toJSONString(event.params));
        }
        step("done");
    }

    /**
     * The permission request already answered. getLastRequestedPermission keeps returning the same
     * object, so the identity check stops a request from being answered again in a later call.
     */
    static ShadowActivity.PermissionsRequest answered;
    /**
     * Count of toasts already reported, so toast() prints only newly shown ones.
     */
    static int toasts;

    /** One call from JS, then the host's and the system's answers to what the module does. */
    static void call(WnModule module, Activity host, String call, String args, boolean grant) throws Exception {
        // If there are overloads, the last public method that has both the name and the annotation
        // wins.
        Method method = null;
        for (Method m : WnModule.class.getMethods()) {
            if (m.getName().equals(call) && m.isAnnotationPresent(UniJSMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no @UniJSMethod " + call);
        }
        Class<?>[] types = method.getParameterTypes();
        int given = types.length;
        // A trailing callback parameter is filled in here rather than from the text, so it is not
        // counted among the arguments to split.
        if (given > 0 && types[given - 1] == UniJSCallback.class) {
            given--;
        }
        // The split limit keeps extra commas in the last argument: with two parameters, "a,b,c"
        // gives "a" and "b,c".
        String[] parts = given == 0 ? new String[0] : args.split(",", given);
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Missing arguments start as null, which becomes 0 for int and stays null for strings
            // and objects.
            String part = i < parts.length ? parts[i] : null;
            if (types[i] == UniJSCallback.class) {
                values[i] = (UniJSCallback) data -> step("callback to JS: " + JSON.toJSONString(data));
            } else if (types[i] == int.class) {
                // Empty text counts as 0; any other text is trimmed, and text that is not a number
                // throws NumberFormatException.
                values[i] = part == null || part.isEmpty() ? 0 : Integer.parseInt(part.trim());
            } else if (types[i] == String.class) {
                values[i] = part;
            } else {
                // Every other parameter type is parsed as a JSON object, and empty text gives
                // null.
                values[i] = part == null || part.isEmpty() ? null : JSON.parseObject(part);
            }
        }
        // Arrays.copyOf pads with nulls when fewer arguments were given than parameters, so the
        // echo can print "null".
        step("JS calls " + call + "(" + String.join(", ", Arrays.copyOf(parts, given)) + ")");
        Object returned = method.invoke(module, values);
        if (method.getReturnType() != void.class) {
            step("returned to JS: " + JSON.toJSONString(returned));
        }
        idle();

        ShadowActivity hostShadow = shadowOf(host);
        ShadowActivity.PermissionsRequest asked = hostShadow.getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            step("module asks for " + Arrays.toString(asked.requestedPermissions) + " (code " + asked.requestCode + ")");
            // Every permission in the request gets the same answer, granted or denied, as -Dgrant
            // chose.
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                // On a grant the application's permission state changes too, so later permission
                // checks agree with the result handed to the module.
                shadowOf(host.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            step((grant ? "granted" : "denied") + ", result handed to the module");
            module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            idle();
        }
        toast();
        if (call.equals("openService")) {
            step("customer service opened: " + Unicorn.getOpenedTitle() + " from " + Unicorn.getOpenedSource().uri
                    + " / " + Unicorn.getOpenedSource().title);
        }
        if (call.startsWith("service")) {
            step("customer service user: " + (Unicorn.getUserInfo() == null ? null
                    : Unicorn.getUserInfo().userId + " / " + Unicorn.getUserInfo().data)
                    + "; stored USER_ID: " + host.getSharedPreferences("wn_user", Context.MODE_PRIVATE).getString("USER_ID", null));
        }

        ShadowActivity.IntentForResult opened = hostShadow.getNextStartedActivityForResult();
        while (opened != null && opened.intent.getComponent() == null) {   // the system's permission dialog
            opened = hostShadow.getNextStartedActivityForResult();
        }
        if (opened != null) {
            Intent intent = opened.intent;
            step("module opens " + intent.getComponent().getClassName() + " (request " + opened.requestCode
                    + ") extras " + extras(intent.getExtras()));
            // The screen class is loaded by name; asSubclass throws ClassCastException unless it
            // is an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            TextureView texture = find(screen.getWindow().getDecorView(), TextureView.class);
            // The first TextureView found gets a 720x1280 surface, as the display would give it,
            // so code waiting for the surface can go on.
            if (texture != null && texture.getSurfaceTextureListener() != null) {   // the display's surface
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
            }
            // Twenty rounds of idling with 50 ms sleeps give work on other threads about a second
            // to post its results before the screen is inspected.
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(50);
            }
            idle();
            step("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " finished" : " shown"));
            toast();
            // Pictures go under target/screens and are named after the call, so a later call with
            // the same name overwrites the earlier picture.
            File png = new File("target/screens/" + call + ".png");
            save(screen.getWindow().getDecorView(), png);
            step("screen saved to " + png);
            String click = System.getProperty("click");
            if (click != null && !screen.isFinishing()) {   // the user's tap, by the view's id name
                step("user taps " + click);
                screen.findViewById(screen.getResources().getIdentifier(click, "id", screen.getPackageName())).performClick();
                idle();
            }
            // Only a finishing screen hands its result code and intent to the module, as the
            // system does when a screen returns.
            if (screen.isFinishing()) {
                step("result handed to the module: " + shadowOf(screen).getResultCode());
                module.onActivityResult(opened.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }

    /**
     * The shown-toast count only grows during a run, so comparing it with the stored count reports
     * each new batch once, with only its latest text.
     */
    static void toast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            step("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Produces {key=value, ...}, or {} for no extras; the separator is added only once something
     * follows the opening brace.
     */
    static String extras(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
            }
        }
        return text.append('}').toString();
    }

    /**
     * The view is laid out at a fixed 540x960 before drawing, so the picture does not depend on
     * the screen's own size. The class's native graphics mode makes the drawing produce real
     * pixels.
     */
    static void save(View view, File png) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 540, 960);
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates target/screens the first time it is used.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
