package com.lornera.chenjunwuliu.control.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.elementlib.common.Logger;

/**
 * Background service that speaks push alert text and cancels speech when a call starts ringing.
 */
public class HyhService extends BaseService implements
		SpeechSynthesizerListener {
	/**
	 * True while no speech is running. It is set false when a speak call starts and in
	 * onSpeechStart, and back to true on finish, cancel or error.
	 */
	private boolean isFinished = true;
	private SpeechSynthesizer speechSynthesizer;

	@Override
	public void onCreate() {
		super.onCreate();
		ap = (MyApplication) getApplicationContext();
		speechSynthesizer = new SpeechSynthesizer(getApplicationContext(),
				"holder", this);
		speechSynthesizer
				.setApiKey("YOUR_API_KEY",
						"YOUR_SECRET_KEY");
		// Speech plays on the music stream, so media volume controls it.
		speechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		registerBroadcastReceiver();
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
			// Listening to call state lets speech be cancelled when the phone rings.
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);// 监听电话

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.lornera.chenjunwuliu.view.activity.main.bobaoyin");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Holds only the latest text. A newer broadcast overwrites it before an older one is spoken.
	 */
	private String text = "";

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.lornera.chenjunwuliu.view.activity.main.bobaoyin")) {
				text = intent.getStringExtra("flag");
				Logger.I("wshy", "text：" + text);
				// Speaking is handed to the handler so it can wait for the previous speech to end.
				h.sendEmptyMessage(1);
			}
		}
	};

	private MyApplication ap;
	private final MyPhoneListener phoneListener = new MyPhoneListener();

	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only ringing acts. Off-hook and idle leave speech as it is, since callIsDown does
			// nothing.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
				callIsComing();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
				
				break;
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
				callIsDown();
				break;
			}
		}
	}

	public void callIsComing() {
		if (speechSynthesizer != null) {
			speechSynthesizer.cancel();
		}
	}

	public void callIsDown() {

	}

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// speak() runs on a new thread to keep the main thread free. isFinished is set
				// false here, so a second text waits even before the synthesizer reports start.
				if (isFinished) {
					isFinished = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							setParams();
							try {
								int ret = speechSynthesizer.speak(text);
								// A non-zero return means synthesis did not start. It is
								// logged and isFinished is set back to true, so the next text can
								// still be spoken.
								if (ret != 0) {
									isFinished = true;
									Logger.I("wshy", "开启合成器失败："
											+ errorCodeAndDescription(ret));
								}
							} catch (Exception e1) {
								isFinished = true;
								e1.printStackTrace();
							}
						}
					}).start();

					h.removeMessages(1);
				} else {
					// 上一段播报未结束，稍后重试
					System.out.println("Handler : 3");
					// Poll every 100 ms until the previous speech ends. Removing first keeps only
					// one retry pending.
					h.removeMessages(1);
					h.sendEmptyMessageDelayed(1, 100);
				}
				break;
			}
		}
	};

	@Override
	public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {

	}

	@Override
	public void onCancel(SpeechSynthesizer synthesizer) {
		// A cancelled speech (the phone rang) has ended too, so later texts are spoken.
		isFinished = true;
	}

	@Override
	public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
		// An error also clears the busy flag, so the retry loop is not blocked forever.
		isFinished = true;

	}

	@Override
	public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] data,
			boolean more) {

	}

	@Override
	public void onSpeechFinish(SpeechSynthesizer synthesizer) {
		isFinished = true;

	}

	@Override
	public void onSpeechPause(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {

	}

	@Override
	public void onSpeechResume(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSpeechStart(SpeechSynthesizer synthesizer) {
		isFinished = false;
	}

	@Override
	public void onStartWorking(SpeechSynthesizer synthesizer) {

	}

	@Override
	public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {
		// Either finish callback ends the wait in the handler.
		isFinished = true;
	}

	/**
	 * Applied again before every speak call.
	 */
	private void setParams() {

		// 发音人
		speechSynthesizer.setParam("per", "0");
		// 音量
		speechSynthesizer.setParam("vol", "5");
		// 语速
		speechSynthesizer.setParam("spd", "5");
		// 语调
		speechSynthesizer.setParam("pit", "5");
		// 音频格式参数
		speechSynthesizer.setParam("aue", "1");
		speechSynthesizer.setParam("rate", "4");

	}

	/**
	 * 错误码及其描述
	 */
	private String errorCodeAndDescription(int errorCode) {
		String errorDescription = SpeechError.errorDescription(errorCode);
		return errorDescription + "(" + errorCode + ")";
	}

	@Override
	public void onDestroy() {
		// Starts itself again whenever destroyed, so speech keeps working. The new instance
		// registers its own receiver and phone listener.
		unregisterReceiver(mBroadcastReceiver);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		Intent intent = new Intent(HyhService.this, HyhService.class);
		startService(intent);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

}
