package com.evlezo.net;

/**
 * Reply of updateSuccess: status 1 when the server recorded the report, 0 when it did not.
 */
public class AppUploadInfo {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
