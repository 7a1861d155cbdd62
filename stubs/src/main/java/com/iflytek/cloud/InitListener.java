package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which can't be had here: told when the
 * recognizer is ready; code 0 means success.
 */
public interface InitListener {

    void onInit(int code);
}
