/*
 * Shows and edits the punch-card reminder settings: three reminder switches, vibration and alarm
 * switches, and the minutes-before-start and minutes-after-end offsets. onCreate builds the views,
 * attaches listeners, then loads the current values from CommonData into them. Each switch
 * listener writes the new value to its CommonData field and persists it through AndroidUtils under
 * a fixed key. Tapping either time row opens a popup with a number field; confirming parses the
 * number, stores and persists it, and refreshes the row label.
 */
package com.dorredor.moa.mywork;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AndroidUtils;

public class PunchCardNotifySetActivity extends BaseActivity {

    /**
     * Captured as a Context for the anonymous listeners and popup code, which cannot use a bare
     * this for the activity.
     */
    Context con = this;

    Button btnMap;

    CheckBox cbStartWorkSwitch;
    TextView tvStartTime;
    RelativeLayout rlStartWorkTime;

    CheckBox cbEndTimeSwitch;
    TextView tvEndWorkTime;
    RelativeLayout rlEndWorkTime;
    CheckBox cbEndWorkDelay;

    CheckBox cbVibration;
    /**
     * Obtained in initView but not used again in the code shown.
     */
    private Vibrator vibrator;

    CheckBox cbAlarm;
    boolean flag_v = true;

    /**
     * Refers to the popup most recently opened by addPopupWindow; the OK and Cancel listeners
     * dismiss whatever this field holds when they run.
     */
    PopupWindow maPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_punchcard_notify_set);

        init();
        setFragTitle("打卡提醒设置", "返回", "");

        // Views and listeners must exist before initData sets their values, so this order is
        // needed.
        initView();
        initData();
    }

    private void initView() {

        btnMap = (Button) findViewById(R.id.map);
        btnMap.setOnClickListener(this);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        cbStartWorkSwitch = (CheckBox) findViewById(R.id.cbStartWorkSwitch);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        rlStartWorkTime = (RelativeLayout) findViewById(R.id.rlStartWorkTime);

        cbEndTimeSwitch = (CheckBox) findViewById(R.id.cbEndTimeSwitch);
        tvEndWorkTime = (TextView) findViewById(R.id.tvEndWorkTime);
        rlEndWorkTime = (RelativeLayout) findViewById(R.id.rlEndWorkTime);

        cbEndWorkDelay = (CheckBox) findViewById(R.id.cbEndWorkDelay);
        cbVibration = (CheckBox) findViewById(R.id.cbVibration);
        cbAlarm = (CheckBox) findViewById(R.id.cbAlarm);

        rlStartWorkTime.setOnClickListener(this);
        rlEndWorkTime.setOnClickListener(this);

        // A View holds only one click listener, so these replace the activity listener set just
        // above; a tap on either row opens the input popup with the type the OK handler tests.
        rlStartWorkTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupWindow("start");
            }
        });
        rlEndWorkTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupWindow("end");
            }
        });

        // Each switch listener follows the same pattern: update the shared CommonData flag first,
        // then save that same flag, so memory and storage agree.
        cbStartWorkSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        CommonData.punchCard_StartWorkSwitch = isChecked;
                        AndroidUtils.getIns().saveBP(
                                con,
                                "SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Switch",
                                CommonData.punchCard_StartWorkSwitch);
                    }
                });
        cbEndTimeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        CommonData.punchCard_EndWorkSwitch = isChecked;
                        AndroidUtils
                                .getIns()
                                .saveBP(con,
                                        "SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Switch",
                                        CommonData.punchCard_EndWorkSwitch);
                    }
                });
        cbEndWorkDelay
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        CommonData.punchCard_EndTime_delaySwitch = isChecked;
                        AndroidUtils.getIns().saveBP(
                                con,
                                "SAVE_PUNCHCARD_NOTIFY_SET_EndWorkDelay_Switch",
                                CommonData.punchCard_EndTime_delaySwitch);
                    }
                });

        cbVibration
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        CommonData.punchCard_VibrationSwitch = isChecked;
                        AndroidUtils.getIns().saveBP(con,
                                "SAVE_PUNCHCARD_NOTIFY_SET_Vibration_Switch",
                                CommonData.punchCard_VibrationSwitch);
                    }
                });
        cbAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                CommonData.punchCard_AlarmSwitch = isChecked;
                AndroidUtils.getIns().saveBP(con,
                        "SAVE_PUNCHCARD_NOTIFY_SET_Alarm_Switch",
                        CommonData.punchCard_AlarmSwitch);
            }
        });
    }

    /**
     * Listeners are already attached here, so setChecked on a box whose layout state differs fires
     * its listener, which writes the unchanged CommonData value back to storage.
     */
    private void initData() {

        cbStartWorkSwitch.setChecked(CommonData.punchCard_StartWorkSwitch);
        cbEndTimeSwitch.setChecked(CommonData.punchCard_EndWorkSwitch);
        cbEndWorkDelay.setChecked(CommonData.punchCard_EndTime_delaySwitch);

        cbVibration.setChecked(CommonData.punchCard_VibrationSwitch);
        cbAlarm.setChecked(CommonData.punchCard_AlarmSwitch);

        setStartTime(CommonData.punchCard_StartTime);

        setEndTime(CommonData.punchCard_EndTime);
    }

    /**
     * Rebuilds the row label from the minute count, e.g. 15 gives a label containing "15" between
     * the fixed prefix and suffix.
     */
    private void setStartTime(int time) {
        tvStartTime.setText("上班前 " + time + "分钟提醒");
    }

    private void setEndTime(int time) {
        tvEndWorkTime.setText("下班后 " + time + "分钟提醒");
    }

    /**
     * Builds and shows a new popup on every call; type is "start" or "end" and selects which
     * offset the OK button updates.
     */
    private void addPopupWindow(final String type) {
        View contentView = LayoutInflater.from(con).inflate(
                R.layout.popupwindow_inputdata, null);

        // The final true makes the popup focusable, so the EditText inside can take keyboard
        // input.
        maPopWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        maPopWindow.setContentView(contentView);
        // A background drawable is set so the PopupWindow can handle key and touch dismissal on
        // older Android releases.
        maPopWindow.setBackgroundDrawable(new BitmapDrawable());
        maPopWindow.setFocusable(true);
        maPopWindow.setOutsideTouchable(false);

        final EditText etInputData;
        Button btnOk, btnCancel;
        etInputData = (EditText) contentView.findViewById(R.id.etInputData);
        etInputData.setFocusable(true);
        btnOk = (Button) contentView.findViewById(R.id.btnOk);
        btnCancel = (Button) contentView.findViewById(R.id.btnCancel);

        // Delayed 500 ms so the popup has gained focus before the soft keyboard is toggled on.
        openKeyboard(new Handler(), 500);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty input returns before dismiss, so the popup stays open until a value or
                    // Cancel is given.
                    if (etInputData.getText().toString().equals("")) {
                        return;
                    } else {
                        if (type.equals("start")) {
                            // For "30" the start offset becomes 30, is saved under the start-time
                            // key, and the label is redrawn; a type other than "start" or "end"
                            // saves nothing.
                            CommonData.punchCard_StartTime = Integer
                                    .parseInt(etInputData.getText().toString());
                            AndroidUtils
                                    .getIns()
                                    .saveIP(con,
                                            "SAVE_PUNCHCARD_NOTIFY_SET_StartWork_Time",
                                            CommonData.punchCard_StartTime);
                            setStartTime(CommonData.punchCard_StartTime);
                        } else if (type.equals("end")) {
                            CommonData.punchCard_EndTime = Integer
                                    .parseInt(etInputData.getText().toString());
                            AndroidUtils.getIns().saveIP(con,
                                    "SAVE_PUNCHCARD_NOTIFY_SET_EndWork_Time",
                                    CommonData.punchCard_EndTime);
                            setEndTime(CommonData.punchCard_EndTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                maPopWindow.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maPopWindow.dismiss();
            }
        });

        View rootview = LayoutInflater.from(con).inflate(
                R.layout.activity_punchcard_notify_set, null);
        // Centred on screen with no offset.
        maPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if shown; run once after the
     * popup opens it normally brings the keyboard up.
     */
    private void openKeyboard(Handler mHandler, final int time) {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, time);
    }

}
