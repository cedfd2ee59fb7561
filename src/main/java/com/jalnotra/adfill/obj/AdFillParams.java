/*
 * Holds the values of one ad-fill request in private fields that callers fill through setters and
 * read back through getters, with no validation, parsing or synchronization between them. Most
 * values pass through unchanged, but four setters override their input: the sdk version, config
 * version and ad source become fixed numbers, and the app id is copied. Since three of those
 * setters ignore their argument, what their getters return depends only on whether the setter was
 * called, not on what was passed.
 */
package com.jalnotra.adfill.obj;

/**
 * Plain mutable holder for the parameters of one ad-fill request. Setters store their argument as
 * given, except setAppId, setSdkVersion, setConfigVersion and setAdSource.
 */
public final class AdFillParams {
    /**
     * Set only through setAppId, which rejects null with a NullPointerException from the String
     * copy constructor; the constructor leaves it null, so getAppId returns null until then.
     */
    private String appId;
    private int testMode;
    private int adCount;
    private int adType;
    private String adSize;
    private String appName;
    /**
     * Holds either 0 or 204: the constructor writes 0 and setSdkVersion writes 204.
     */
    private int sdkVersion;
    private int configVersion;
    private String packageName;
    private String imei;
    private String servicePro;
    private String timestamp;
    private String token;
    private int requestTypeFlag;
    private String resolution;
    private int devUse;
    /**
     * Coordinates are kept as text, so no numeric range or format check is made; getLatitude and
     * getLongitude return exactly what was set, or null.
     */
    private String latitude;
    private String longitude;
    private String netType;
    private String devType;
    private String devName;
    /**
     * Only two values are reachable: 1 from the constructor and 3 after any setAdSource call.
     */
    private int adSource;
    private int system;

    /**
     * Object fields start as null and int fields as 0, except adSource and system, which
     * start at 1. Callers that skip a setter get these defaults.
     */
    public AdFillParams() {
        appId = null;
        testMode = 0;
        adCount = 0;
        adType = 0;
        adSize = null;
        appName = null;
        sdkVersion = 0;
        configVersion = 0;
        packageName = null;
        imei = null;
        servicePro = null;
        timestamp = null;
        token = null;
        requestTypeFlag = 0;
        resolution = null;
        devUse = 0;
        latitude = null;
        longitude = null;
        netType = null;
        devType = null;
        devName = null;
        adSource = 1;
        // Stays 1 unless setSystem is called.
        system = 1;
    }

    public void setDevUse(int devUse) {
        this.devUse = devUse;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setRequestTypeFlag(int requestTypeFlag) {
        this.requestTypeFlag = requestTypeFlag;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    // The argument is ignored; the SDK version is always 204.
    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = 204;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return this.netType;
    }

    // The argument is ignored; the config version is always reset to 0.
    public void setConfigVersion(int configVersion) {
        this.configVersion = 0;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getDevUse() {
        return this.devUse;
    }

    public String getDevType() {
        return this.devType;
    }

    /**
     * Stored without a bounds check, so a count of 0 or a negative count is kept as given.
     */
    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getRequestTypeFlag() {
        return this.requestTypeFlag;
    }

    public String getResolution() {
        return this.resolution;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Returns 0 until setSdkVersion is called, and 204 after, whatever value was passed.
     */
    public int getSdkVersion() {
        return this.sdkVersion;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Always returns 0, since both the constructor and setConfigVersion write 0.
     */
    public int getConfigVersion() {
        return this.configVersion;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * No range check: any int, including 0 or a negative, replaces the default 1.
     */
    public void setSystem(int system) {
        this.system = system;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public String getServicePro() {
        return this.servicePro;
    }

    public void setServicePro(String servicePro) {
        this.servicePro = servicePro;
    }

    public int getAdType() {
        return this.adType;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getTestMode() {
        return this.testMode;
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getSystem() {
        return this.system;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAdSize() {
        return this.adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String id) {
        // Stores a new String equal to id rather than id itself, so getAppId().equals(id) holds
        // but the returned reference differs; a null id throws NullPointerException here and
        // leaves the old value in place.
        this.appId = new String(id);
    }

    // The argument is ignored; the ad source is always 3.
    public void setAdSource(int src) {
        this.adSource = 3;
    }

    /**
     * For example, a fresh instance returns 1; after setAdSource(7) it returns 3, and a later
     * setAdSource(1) still gives 3.
     */
    public int getAdSource() {
        return this.adSource;
    }

    public String getDevName() {
        return this.devName;
    }
}
