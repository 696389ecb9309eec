// Stand-in for Baidu's speech SDK (com.baidu.speechsynthesizer.SpeechSynthesizer): hands the text to
// the platform's TextToSpeech and reports its start, finish, stop and errors to the listener.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public class SpeechSynthesizer {

    private final TextToSpeech tts;
    private final SpeechSynthesizerListener listener;
    private final Bundle params = new Bundle();
    private int utterances;

    public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
        this.listener = listener;
        tts = new TextToSpeech(context, null);
        // Only start, finish, cancel and error are reported to the listener; the data,
        // buffer-progress, speech-progress, pause, resume and synthesize-finish callbacks are
        // never called here, while Baidu's SDK uses them to report synthesis as it goes.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                SpeechSynthesizer.this.listener.onStartWorking(SpeechSynthesizer.this);
                SpeechSynthesizer.this.listener.onSpeechStart(SpeechSynthesizer.this);
            }

            @Override
            public void onDone(String utteranceId) {
                SpeechSynthesizer.this.listener.onSpeechFinish(SpeechSynthesizer.this);
            }

            @Override
            public void onError(String utteranceId) {
                SpeechSynthesizer.this.listener.onError(SpeechSynthesizer.this, new SpeechError(SpeechError.SPEAK_FAILED));
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                SpeechSynthesizer.this.listener.onCancel(SpeechSynthesizer.this);
            }
        });
    }

    public void setApiKey(String apiKey, String secretKey) {
        // The platform engine needs no account.
    }

    public void setAudioStreamType(int streamType) {
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
    }

    /** Of Baidu's parameters (0..9, 5 the middle), speed "spd", pitch "pit" and volume "vol" apply. */
    public void setParam(String key, String value) {
        float level = Integer.parseInt(value) / 5f;
        if ("spd".equals(key)) {
            tts.setSpeechRate(level);
        } else if ("pit".equals(key)) {
            tts.setPitch(level);
        } else if ("vol".equals(key)) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(value) / 9f);
        }
    }

    /** Returns 0 when speaking started, else a SpeechError code. */
    public int speak(String text) {
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "speech" + (++utterances));
        return result == TextToSpeech.SUCCESS ? 0 : SpeechError.SPEAK_REFUSED;
    }

    public void cancel() {
        tts.stop();
    }
}
