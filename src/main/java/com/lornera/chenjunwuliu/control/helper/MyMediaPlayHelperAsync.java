package com.lornera.chenjunwuliu.control.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * mediaplayer工具集。
 * 
 */
public class MyMediaPlayHelperAsync implements OnCompletionListener {
	private MediaPlayer mediaPlayer;
	private boolean pause = false;
	private int playPosition;
	private static MyMediaPlayHelperAsync mInstance = null;
	PlayCompletion completion;
	private Context context;
	PlayStart startLis;

	/**
	 * One shared instance. The Context passed on the first call is kept for every later call.
	 */
	public static synchronized MyMediaPlayHelperAsync getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new MyMediaPlayHelperAsync(context);
		}
		return mInstance;
	}

	public MyMediaPlayHelperAsync(Context context) {
		this.context=context;
		try {
			// Registers for call-state changes so playback can react to calls. If that fails, the
			// error is only logged and playback still works.
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(new MyPhoneListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
	}

	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 来电
				callIsComing();
				break;

			case TelephonyManager.CALL_STATE_IDLE: // 通话结束
				callIsDown();
				break;
			}
		}
	}

	/**
	 * 来电时暂停播放
	 */
	public void callIsComing() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Saves the position so callIsDown can seek back to it after the call.
			playPosition = mediaPlayer.getCurrentPosition(); // 保存当前播放位置
			mediaPlayer.pause(); // 暂停当前播放
		}
	}

	/**
	 * 通话结束后，回到之前的播放位置继续播放
	 */
	public void callIsDown() {
		// Only a saved position above 0 triggers a seek and resume. It is reset to 0 so a later
		// idle state does not resume again.
		if (playPosition > 0) {
			mediaPlayer.seekTo(playPosition); // 跳到保存的位置
			mediaPlayer.start();
			playPosition = 0; // 恢复到起始状态
		}
	}

	public void replay() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * Toggles playback. Returns true when now paused. Resumes only a pause made here.
	 */
	public boolean pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
		} else if (pause) {
			mediaPlayer.start();
			pause = false;
		}
		return pause;
	}

	public void stop() {
		if (null != mediaPlayer && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Forwards to the completion callback given in the latest playMusic call.
		completion.onPlayCompletion();
	}


	public interface PlayCompletion{
		void onPlayCompletion();
	}
	
	public interface PlayStart{
		void onPlayStart();
	}
	
	/**
	 * 播放音乐，播放结束时回调completion
	 * 
	 * @param path
	 *            音乐地址
	 * @param completion
	 */
	public void playMusic(String path, PlayCompletion completion) {
		this.completion = completion;
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the player on a new thread, because MediaPlayer.create prepares it before returning.
	 * startLis therefore runs on that worker thread, not the UI thread, also when the file can't be
	 * played (create answers null), so the caller's loading state ends.
	 */
	public void playMusic(final String path, PlayCompletion completion,PlayStart startLis) {
		this.completion = completion;
		this.startLis=startLis;
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (mediaPlayer != null) {
						mediaPlayer.release();
					}
					mediaPlayer=MediaPlayer.create(context, Uri.parse(path));
					if (mediaPlayer != null) {
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setOnCompletionListener(MyMediaPlayHelperAsync.this);
						mediaPlayer.start();
					}
					
					startLis.onPlayStart();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
