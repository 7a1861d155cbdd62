package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which can't be had here: one dictation
 * result in iFlytek's JSON form, e.g. {"sn":1,"ls":false,"ws":[{"bg":0,"cw":[{"w":"你好","sc":0}]}]}.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
