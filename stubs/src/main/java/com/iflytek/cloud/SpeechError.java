package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which can't be had here: an error of the
 * recognizer, with iFlytek's error code and a description.
 */
public class SpeechError extends Exception {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * @param withCode 是否在描述后附上错误码
     * @return 如 "您好像没有说话哦.(错误码:10118)"
     */
    public String getPlainDescription(boolean withCode) {
        if (withCode) {
            return description + "(错误码:" + errorCode + ")";
        }
        return description;
    }
}
