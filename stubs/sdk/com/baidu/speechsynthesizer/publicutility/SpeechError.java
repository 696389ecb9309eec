// Stand-in for Baidu's speech SDK (com.baidu.speechsynthesizer.publicutility.SpeechError): the error
// codes of the SpeechSynthesizer stand-in and their texts.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {

    public static final int SPEAK_REFUSED = 1;
    public static final int SPEAK_FAILED = 2;

    public final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public static String errorDescription(int errorCode) {
        switch (errorCode) {
            case SPEAK_REFUSED:
                return "语音引擎未就绪，无法开始播报";
            case SPEAK_FAILED:
                return "语音播报出错";
            default:
                return "未知错误";
        }
    }
}
