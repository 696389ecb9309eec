/*
 * A voice item to be played: its text, plus flags for whether it needs a prefix and whether it
 * plays through the separate local system. The three constructors set progressively more of these
 * fields.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 语音的对象
 *
 */
public class VoiceBean {
	private boolean needPrefix=false;//是否要加前缀的语音
	private boolean isLocal=false;//是否是本地语音，本地语音使用另外一套系统播放
	private String voiceName;//语音内容
	/**
	 * Leaves voiceName null and isLocal false.
	 */
	public VoiceBean(boolean needPrefix) {
		this.needPrefix=needPrefix;
	}
	/**
	 * isLocal stays false.
	 */
	public VoiceBean(boolean needPrefix,String voiceName) {
		this.needPrefix=needPrefix;
		this.voiceName=voiceName;
	}
	public VoiceBean(boolean needPrefix,boolean isLocal,String voiceName) {
		this.needPrefix=needPrefix;
		this.isLocal=isLocal;
		this.voiceName=voiceName;
	}
	public boolean isNeedPrefix() {
		return needPrefix;
	}
	public void setNeedPrefix(boolean needPrefix) {
		this.needPrefix = needPrefix;
	}
	public boolean isLocal() {
		return isLocal;
	}
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	public String getVoiceName() {
		return voiceName;
	}
	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}
	
	
}
