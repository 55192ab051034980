/*
 * Holds the reply to AppUpdateService.checkVersion: a status code, a version id, the version
 * string, a path and a readme, each with a plain getter and setter.
 */
package com.evlezo.net;

public class AppVersionInfo {
    private int status;
    /**
     * Kept as a String, the same type updateSuccess takes for its versionid field.
     */
    private String versionid;
    private String app_version;
    private String path;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersionid() {
        return versionid;
    }

    public void setVersionid(String versionid) {
        this.versionid = versionid;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReadme() {
        return readme;
    }

    public void setReadme(String readme) {
        this.readme = readme;
    }

    private String readme;
}
