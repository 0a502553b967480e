/*
 * Edits the audio and video mixing settings. It requests the current AVMixSetting from MeetingCore
 * on a worker thread, receives it in onGetAVMixSetting as the registered SeetingBaseEvent, and
 * fills the controls through the handler. The audio encoder and capture size are picked in
 * single-choice dialogs, while frame rate and bitrate come from two seek bars whose values live in
 * frameValue and bitValue. setting_back compares the controls with the received setting, writes
 * back only the fields that differ, and sends the setting to MeetingCore only if something
 * changed; if no setting has arrived, leaving saves nothing.
 */
package com.garralio.fastmeeting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garralio.fastmeeting.AVMixSetting;
import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.engine.SeetingBaseEvent;

import java.util.Arrays;

public class SettingMediaSynthetic extends Activity implements SeetingBaseEvent {
    public static SettingMediaSynthetic instance;
    private static final String TAG = "SettingMediaSynthetic";
    /**
     * Besides showing the choices, the audio and video labels are read back by setting_back as the
     * selected values.
     */
    private TextView tvAudio, tvVideo, tvFrame, tvBit;// 控件的值
    private AVMixSetting setting;
    private String audioLabel; // the label shown for the setting's encoder
    /**
     * Each label starts with its bitrate before "K"; setting_back parses that number to choose the
     * encoder ID.
     */
    private String items[] = { "6K Codec", "12K Codec", "24K Codec", "32K Codec" };
    private AlertDialog.Builder builder = null;
    /**
     * Every size is three digits, "*", three digits, which the fixed substring positions in
     * setting_back rely on.
     */
    private String itemsVideo[] = { "160*120", "176*144", "320*240", "352*288" };
    private AlertDialog.Builder builderVideo = null;
    private SeekBar seekbarFrame, seekbarBit;
    /**
     * Current seek bar values; bitValue is in kbps while the setting stores bps.
     */
    private int frameValue, bitValue;
    private static final String UNIT_BIT = "kbps";
    /**
     * Message code the handler uses to fill the controls from setting.
     */
    private static final int SHOW = 1;

    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_media_synthetic);
        instance = this;
        // Registers this activity as the callback target before the request thread starts, so the
        // reply reaches onGetAVMixSetting.
        MeetingCore.GetInstance().SetSeetingBaseEvent(this);
        tvAudio = (TextView) findViewById(R.id.sett_audio_title);
        tvVideo = (TextView) findViewById(R.id.sett_media_vedio_title);
        tvFrame = (TextView) findViewById(R.id.sett_media_frame_title);
        // Placeholder text until the real setting arrives.
        tvFrame.setText("10" + getString(R.string.sys_set_dw));
        tvBit = (TextView) findViewById(R.id.sett_media_bit_title);
        tvBit.setText("100" + UNIT_BIT);
        // 在子线程中获取合成设置，结果通过onGetAVMixSetting返回
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result comes back through onGetAVMixSetting, not as a return value; the
                    // call runs off the UI thread.
                    MeetingCore.GetInstance().getAVMixSetting();
                } catch (Exception e) {
                    Log.e(TAG, "getAVMixSetting exception", e);
                }
            }
        }).start();
        seekbarFrame = (SeekBar) findViewById(R.id.podplayer_seekBar2);
        seekbarFrame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 and 1 both give a frame rate of 1, so the value never drops below 1.
                if (progress <= 1) {
                    tvFrame.setText("1" + getString(R.string.sys_set_dw));
                    frameValue = 1;
                } else {
                    tvFrame.setText(String.valueOf(progress) + getString(R.string.sys_set_dw));
                    frameValue = progress;
                }
            }
        });

        seekbarBit = (SeekBar) findViewById(R.id.podplayer_seekBar1);
        seekbarBit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bitrate has a floor of 10 kbps: progress 4 shows and stores 10, while progress
                // 250 stores 250.
                if (progress <= 10) {
                    tvBit.setText("10" + UNIT_BIT);
                    bitValue = 10;
                } else {
                    tvBit.setText(String.valueOf(progress) + UNIT_BIT);
                    bitValue = progress;
                }
            }
        });
    }

    /**
     * 音频点击事件
     */
    public void click_audio(View view) {
        Log.v(TAG, "点击了>音频解码器");
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sys_set_clodc);
        // The current label is looked up to preselect its entry; a negative result means not found
        // and selects the first item.
        int index = Arrays.binarySearch(items, tvAudio.getText().toString());
        if (index < 0) {// 找不到时索引为负数，设为0
            index = 0;
        }
        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice only changes the label; it reaches setting when setting_back runs.
                tvAudio.setText(items[which]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    /**
     * 视频点击事件
     */
    public void click_video(View view) {
        Log.v(TAG, "点击了>视频采集大小");
        builderVideo = new AlertDialog.Builder(this);
        builderVideo.setTitle(R.string.sys_set_caiji);
        int index = Arrays.binarySearch(itemsVideo, tvVideo.getText().toString());
        // Unlike the audio dialog, the search result is passed on unchanged as the checked item.
        builderVideo.setSingleChoiceItems(itemsVideo, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvVideo.setText(itemsVideo[which]);
                dialog.dismiss();
            }
        });
        builderVideo.setNegativeButton(R.string.cancel, null);
        builderVideo.show();
    }

    /**
     * Created on the UI thread during construction, so SHOW updates the views there whatever
     * thread the callback arrives on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW:// 控件赋值
                    int kbps = 0;
                    // Maps encoder IDs to label bitrates: 6 gives 24, 7 gives 32, 8 gives 6, 9
                    // gives 12, and any other ID shows as 6K.
                    switch (setting.nAudioEncoderID) {
                        case 6:
                            kbps = 24;
                            break;
                        case 7:
                            kbps = 32;
                            break;
                        case 8:
                            kbps = 6;
                            break;
                        case 9:
                            kbps = 12;
                            break;
                        default:
                            kbps = 6;
                            break;
                    }
                    // Kept so setting_back can tell whether the user picked a different encoder.
                    audioLabel = String.valueOf(kbps) + "K Codec";
                    tvAudio.setText(audioLabel);
                    tvVideo.setText(String.valueOf(setting.nVideoWidth) + "*" + setting.nVideoHeight);
                    // setProgress may fire the listeners, which clamp the value; frameValue and
                    // bitValue are then set straight from the setting, so an untouched screen
                    // compares equal in setting_back.
                    seekbarFrame.setProgress(setting.nVideoFrameRate);
                    frameValue = setting.nVideoFrameRate;
                    // The setting stores bps and the bar uses kbps, e.g. 256000 bps shows as 256.
                    seekbarBit.setProgress(setting.nVideoBitrate / 1000);
                    bitValue = setting.nVideoBitrate / 1000;
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 返回键事件
     */
    public void setting_back(View view) {
        boolean changed = false;// 记录是否有修改
        // Without a received setting there is nothing to compare against or save.
        if (setting == null) {
            finish();
            return;
        }
        /**
         * 数据发生改变，才给赋值,和发送消息
         */
        if (setting.nVideoFrameRate != frameValue) {
            changed = true;
            setting.nVideoFrameRate = frameValue;
            // The key frame interval tracks the frame rate at twice its value, e.g. 15 gives 30.
            setting.nVideoKeyFrameInterval = frameValue * 2;
        }
        // e.g. bitValue 128 is compared with, and stored as, 128000.
        if (setting.nVideoBitrate != bitValue * 1000) {// setting使用bps，本地设置使用kbps
            changed = true;
            setting.nVideoBitrate = bitValue * 1000;
        }
        if (!tvAudio.getText().toString().equals(audioLabel)) {
            changed = true;
            // Parses the number before "K", e.g. "24K Codec" gives 24, which maps back to encoder
            // ID 6, the inverse of the handler's table.
            int kbps = Integer.valueOf(tvAudio.getText().toString()
                    .substring(0, tvAudio.getText().toString().indexOf("K")));
            switch (kbps) {
                case 6:
                    setting.nAudioEncoderID = 8;
                    break;
                case 12:
                    setting.nAudioEncoderID = 9;
                    break;
                case 24:
                    setting.nAudioEncoderID = 6;
                    break;
                case 32:
                    setting.nAudioEncoderID = 7;
                    break;
                default:
                    setting.nAudioEncoderID = 8;
                    break;
            }
        }
        if (!tvVideo.getText().toString().equalsIgnoreCase(String.valueOf(setting.nVideoWidth) + "*"
                + setting.nVideoHeight)) {
            changed = true;
            // Fixed positions split the size label: "320*240" gives width 320 and height 240.
            setting.nVideoWidth = Integer.valueOf(tvVideo.getText().toString().substring(0, 3));
            setting.nVideoHeight = Integer.valueOf(tvVideo.getText().toString().substring(4, 7));
        }
        if (changed) {// 有修改，就保存，否则不保存
            Log.v(TAG, "save syntheticSetting --" + setting.nAudioEncoderID + ",frame=" + setting.nVideoFrameRate
                    + ",bit" + setting.nVideoBitrate);
            // The whole edited setting is sent in one call, and only when at least one field
            // differed.
            MeetingCore.GetInstance().setAVMixSetting(setting);
        }
        finish();
    }

    /**
     * 接收AVMixSetting回调
     */
    @Override
    public void onGetAVMixSetting(AVMixSetting setting) {
        // Stored before SHOW is posted, because the handler reads the fields from this reference.
        this.setting = setting;
        Log.v(TAG, "AudioEncoder=" + setting.nAudioEncoderID + ",frame=" + setting.nVideoFrameRate + ",bit"
                + setting.nVideoBitrate);
        handler.sendEmptyMessage(SHOW);
    }

    @Override
    public void onClose() {

    }
}
