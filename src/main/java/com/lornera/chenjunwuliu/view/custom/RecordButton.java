/*
 * A Button that records microphone audio to an AMR file while it is held down. A touch-down
 * prepares and starts a new MediaRecorder. A release or cancel stops it and reports the file path
 * and the elapsed milliseconds to the listener. The recorder field is shared between the two
 * phases: null means nothing is recording, and both failure paths reset it so the next press
 * starts clean.
 */
package com.lornera.chenjunwuliu.view.custom;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * 按住录音的按钮：按下开始录音，松开结束并回传录音文件和时长（毫秒）
 */
public class RecordButton extends Button {
    /**
     * Must be set before the first press, because it becomes the directory part of every file
     * path.
     */
    private String savePath;
    private String filePath;
    private long startTime;
    private MediaRecorder recorder;
    private OnFinishedRecordListener finishedListener;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRecording();
                break;
        }
        // Always consuming the event keeps the button as the touch target, so it receives the
        // matching UP or CANCEL that ends the recording.
        return true;
    }

    private void startRecording() {
        // Each press gets a new file named by the current time in milliseconds, for example
        // savePath + "/1700000000000.amr".
        filePath = savePath + "/" + System.currentTimeMillis() + ".amr";
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // The start time is taken only after start() succeeds, so setup time is not counted in
            // the reported length.
            startTime = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the recorder makes the coming release a no-op in finishRecording. No
            // listener call follows a failed start.
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishRecording() {
        if (recorder == null) {
            return;
        }
        setText("按住 录音");
        // The length is measured before stop(), so a short press still gives a small positive
        // time, even when stop then fails.
        long time = System.currentTimeMillis() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop fails when nothing was recorded yet
            recorder.release();
            recorder = null;
            // The partial file is removed, so a too-short press leaves nothing behind in savePath.
            new File(filePath).delete();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.release();
        recorder = null;
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(filePath, time);
        }
    }

    public interface OnFinishedRecordListener {
        public void onFinishedRecord(String audioPath, long recordTime);
    }
}
