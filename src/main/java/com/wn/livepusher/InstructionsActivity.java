/*
 * Explains the live pusher feature before launching it. The Next button requests camera,
 * microphone, phone state and storage permissions. Once they are granted, it starts
 * GreenMattingLiveActivity for a result and passes on the VIP flag and green video path from its
 * own launch intent. A checkbox lets the user store a preference through SPUtils when continuing.
 * Whatever the launched screen returns, this activity then finishes and forwards any returned data
 * to its own caller.
 */
package com.wn.livepusher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wn.chanf.mvp.BaseActivity;
import com.wn.cutvideo.R;
import com.wn.cutvideo.module.WnModule;
import com.wn.utils.db.SPUtils;

public class InstructionsActivity extends BaseActivity {

    private CheckBox kill;
    private Button next;
    private ImageView close;
    private TextView mTvLink;
    private TextView mTvGreen;
    /**
     * Both are overwritten in onCreate from the launch intent; vip falls back to 0 and
     * greenVideoPath becomes null when the extra is missing.
     */
    private int vip = 0;
    private String greenVideoPath = "";


    private static final int CODE_PERMISSION_LIVE_PUSHER = 1;

    public static final String[] PERMISSION_TAKE_LIVE_PUSHER = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Starts the screen without extras, so vip stays 0 and greenVideoPath ends up null.
     */
    public static void launchActivity(Context context) {
        context.startActivity(new Intent(context, InstructionsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        vip = intent.getIntExtra("is_vip", 0);
        greenVideoPath = intent.getStringExtra("green_video_path");

        setContentView(R.layout.activity_instructions);
        kill = findViewById(R.id.instructions_kill);
        next = findViewById(R.id.instructions_next);
        close = findViewById(R.id.instructions_close);
        mTvLink = findViewById(R.id.tv_link);
        mTvGreen = findViewById(R.id.tv_green_line);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(getResources().getString(R.string.instruaction_first));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.GREEN);
        // Colours characters 3 to 6 green (the end index 7 is exclusive); the string resource must
        // be at least 7 characters long or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvGreen.setText(spannableString);


        mTvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(InstructionsActivity.this, InstructionWebActivity.class);
                startActivity(intent);
            }
        });
        mTvLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a double tap cannot send two permission requests. It is enabled
                // again when the permission result arrives.
                next.setEnabled(false);
                next.setClickable(false);

                // The literal 1 equals CODE_PERMISSION_LIVE_PUSHER, the code that
                // onRequestPermissionsResult and onPermissionGranted check.
                requestPermission(PERMISSION_TAKE_LIVE_PUSHER, 1);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-enables Next on any result for this code, granted or denied, so the user can retry
        // after a denial.
        if (requestCode == CODE_PERMISSION_LIVE_PUSHER) {
            next.setEnabled(true);
            next.setClickable(true);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case CODE_PERMISSION_LIVE_PUSHER:
                // The extras are forwarded under the same keys this activity read them from.
                Intent intent = new Intent(this, GreenMattingLiveActivity.class);
                intent.putExtra("is_vip", vip);
                intent.putExtra("green_video_path", greenVideoPath);
                startActivityForResult(intent, WnModule.REQUEST_CODE);
                // The preference is written only when the box is checked; nothing here sets it
                // back to false.
                if (kill.isChecked()) {
                    // 不再提醒
                    SPUtils.put("key_live_pusher_instructions", true);
                }
                break;
            default:
                // This activity sends only one request code, so any other code reaching here is
                // unexpected.
                throw new AssertionError("This should not be the case.");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's data using WnModule.REQUEST_CODE as this activity's result code,
        // and only when data is present.
        if (requestCode == WnModule.REQUEST_CODE && data != null) {
            setResult(WnModule.REQUEST_CODE, data);
        }

        // Runs on every result, including a cancel, so returning from the live screen always
        // closes the instructions too.
        finish();
    }

}
