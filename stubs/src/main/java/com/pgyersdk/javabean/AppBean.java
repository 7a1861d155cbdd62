package com.pgyersdk.javabean;

/**
 * Stand-in for the Pgyer update SDK (com.pgyersdk), which can't be had here: a release published to
 * the update service, as read by UpdateManagerListener.getAppBeanFromString.
 */
public class AppBean {

    private final int versionCode;
    private final String releaseNote;
    private final String downloadURL;

    public AppBean(int versionCode, String releaseNote, String downloadURL) {
        this.versionCode = versionCode;
        this.releaseNote = releaseNote;
        this.downloadURL = downloadURL;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
