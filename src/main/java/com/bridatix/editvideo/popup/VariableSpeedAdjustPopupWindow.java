package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.ClipBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.adapter.VariableSpeedCurveAdapter;
import com.bridatix.editvideo.presenter.EditVideoPresenter;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 变速 of the current main-track clip. Type 1 (常规变速): a seek bar of 0 to 4 times. Type 2
 * (曲线变速): a list of speed curves, each a row of speeds over the clip; curves from position 2
 * on can be edited in VarSpeedCurveEditPopupWindow. Confirm applies the choice, the X leaves the
 * clip as it was.
 * The engine plays a clip at one speed, so a curve is applied as the constant speed that gives
 * the same output duration as the curve: the harmonic mean of its speeds.
 */
public class VariableSpeedAdjustPopupWindow extends BasePopupWindow {

    /**
     * Speeds of each curve at equal steps of the clip; index 0 is "none". CURVES holds the
     * (editable) curves in use, DEFAULT_CURVES what reset goes back to.
     */
    static final float[][] DEFAULT_CURVES = {
            {1f, 1f, 1f, 1f, 1f},
            {2f, 0.6f, 2f, 0.6f, 2f},
            {2f, 2f, 0.3f, 2f, 2f},
            {2.5f, 0.2f, 0.2f, 0.2f, 2.5f},
            {0.5f, 0.5f, 3f, 0.5f, 0.5f},
            {3f, 2f, 1f, 0.5f, 0.5f},
            {0.5f, 0.5f, 1f, 2f, 3f}};
    /**
     * Static, so confirmed edits last for the process and are shared by every popup. Filled with
     * copies so edits never alter DEFAULT_CURVES.
     */
    static final float[][] CURVES = new float[DEFAULT_CURVES.length][];

    static {
        for (int i = 0; i < DEFAULT_CURVES.length; i++) {
            CURVES[i] = DEFAULT_CURVES[i].clone();
        }
    }

    public VariableSpeedCurveAdapter variableSpeedCurveAdapter;
    private TextView tvTitle;
    private IndicatorSeekBar seekBar;
    private RecyclerView rvCurve;
    /**
     * Stays 1 until setType is called.
     */
    private int type = 1;
    /**
     * -1 means no curve tapped yet; confirm in type 2 then leaves the clip's speed as it is.
     */
    private int selectedCurve = -1;

    public VariableSpeedAdjustPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        tvTitle = contentView.findViewById(R.id.variable_speed_adjust_title);
        seekBar = contentView.findViewById(R.id.variable_speed_adjust_seek_bar);
        seekBar.setMax(4f);
        seekBar.setDecimalScale(1);
        rvCurve = contentView.findViewById(R.id.variable_speed_adjust_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCurve.setLayoutManager(layoutManager);

        // Needs at least CURVES.length entries.
        String[] titles = activity.getResources().getStringArray(R.array.jianying_VariableSpeedCurve_titles);
        List<ClipBean> curves = new ArrayList<>();
        for (int i = 0; i < CURVES.length; i++) {
            curves.add(new ClipBean(R.drawable.icon_t_biansu, titles[i], true));
        }
        variableSpeedCurveAdapter = new VariableSpeedCurveAdapter(curves, activity);
        rvCurve.setAdapter(variableSpeedCurveAdapter);
        // Installs the wrapper even without an outer listener, so taps are recorded for confirm.
        setOnClickCurveSpeedListener(null);

        contentView.findViewById(R.id.variable_speed_adjust_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.variable_speed_adjust_iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // The bar value is applied directly as the speed.
                    getPresenter(activity).setVideoSpeed(seekBar.getProgressFloat());
                } else if (selectedCurve != -1) {
                    // Uses CURVES, so a curve edited and confirmed earlier counts with its edits.
                    getPresenter(activity).setVideoSpeed(curveSpeed(CURVES[selectedCurve]));
                }
                dismiss();
            }
        });
    }

    /**
     * 1 常规变速, 2 曲线变速.
     */
    public void setType(int type) {
        this.type = type;
        String[] titles = activity.getResources().getStringArray(R.array.jianying_dialog_ClipDialog_titles);
        // The title is the same entry for both types.
        tvTitle.setText(titles[4]);
        seekBar.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        rvCurve.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // The bar starts at the current layer's speed; with no current layer it keeps its last
        // position.
        if (type == 1 && getPresenter(activity).getCurrentLayer() != null) {
            seekBar.setProgress(getPresenter(activity).getCurrentLayer().getVideoSpeed());
        }
    }

    /**
     * The popup remembers the tapped curve for confirm and passes both taps on.
     */
    public void setOnClickCurveSpeedListener(final VariableSpeedCurveAdapter.OnClickCurveSpeedListener listener) {
        // Calling again replaces the wrapper, so only the latest listener gets taps.
        variableSpeedCurveAdapter.setOnClickCurveSpeedListener(new VariableSpeedCurveAdapter.OnClickCurveSpeedListener() {
            @Override
            public void onClickCurve(int position) {
                selectedCurve = position;
                if (listener != null) listener.onClickCurve(position);
            }

            @Override
            public void onClickCurveEdit(int position) {
                if (listener != null) listener.onClickCurveEdit(position);
            }
        });
    }

    static EditVideoPresenter getPresenter(Activity activity) {
        // Works only when hosted by VideoOperateActivity; any other activity throws
        // ClassCastException.
        return ((VideoOperateActivity) activity).getPresenter();
    }

    /**
     * The constant speed that plays the clip in the same time as the curve: with equal source
     * steps, output time is the sum of step / speed, so the speed is n / sum(1 / speed).
     */
    static float curveSpeed(float[] speeds) {
        // E.g. {2, 0.6, 2, 0.6, 2}: 1.5 + 3.33 = 4.83, 5 / 4.83 = 1.03. A zero speed gives 0; an
        // empty array gives 0 / 0, NaN.
        float inverse = 0;
        for (float speed : speeds) {
            inverse += 1f / speed;
        }
        return speeds.length / inverse;
    }
}
