/*
 * A mutable holder with no logic: each field has its own getter and setter, nothing validates a
 * value, and any field left unset stays null, or 0 for lightapp.
 */
package com.baidu.frontia.base.stat;

/**
 * One app's row of the app table: its key, package, label, version and whether it is a light app.
 */
public class AppInfo {
    /**
     * StatisticsInfoManager passes each stored AppInfo to StatisticProcessor, which builds that
     * app's payload from these fields.
     */
    private String ak;
    private String appName;
    /**
     * Its accessors are getcFrom and setcFrom, with a lower-case c, so code that maps names to
     * accessors must use that spelling.
     */
    private String cFrom;
    private String packageName;
    private String userId;
    private String rsaUserId;
    private String versionName;
    /**
     * An int flag, not a boolean; FrontiaImplTest expects 1 for the app stored by start.
     */
    private int lightapp;
    private String frontiaVersion;
    private String runtimeVersion;
    /**
     * The accessor names keep the underscores of this field name.
     */
    private String app_android_plugin_md5;

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getcFrom() {
        return cFrom;
    }

    public void setcFrom(String cFrom) {
        this.cFrom = cFrom;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRsaUserId() {
        return rsaUserId;
    }

    public void setRsaUserId(String rsaUserId) {
        this.rsaUserId = rsaUserId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getLightapp() {
        return lightapp;
    }

    public void setLightapp(int lightapp) {
        this.lightapp = lightapp;
    }

    public String getFrontiaVersion() {
        return frontiaVersion;
    }

    public void setFrontiaVersion(String frontiaVersion) {
        this.frontiaVersion = frontiaVersion;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public void setRuntimeVersion(String runtimeVersion) {
        this.runtimeVersion = runtimeVersion;
    }

    public String getApp_android_plugin_md5() {
        return app_android_plugin_md5;
    }

    public void setApp_android_plugin_md5(String app_android_plugin_md5) {
        this.app_android_plugin_md5 = app_android_plugin_md5;
    }
}
