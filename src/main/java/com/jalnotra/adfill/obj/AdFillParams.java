package com.jalnotra.adfill.obj;

/**
 * Plain mutable holder for the parameters of one ad-fill request. Setters store their argument as
 * given, except setAppId, setStatusCode, setErrorCode and setAdSource.
 */
public final class AdFillParams {
    private String appId;
    private int slotType;
    private int timeoutMs;
    private int retryLimit;
    private String deviceId;
    private String osVersion;
    private int statusCode;
    private int errorCode;
    private String adUnitId;
    private String placementId;
    private String signature;
    private String userAgent;
    private String requestId;
    private int adCount;
    private String clientIp;
    private int adType;
    private String netType;
    private String channel;
    private String packageName;
    private String bundleVersion;
    private String devType;
    private int adSource;
    private int connectionType;

    /**
     * Object fields start as null and int fields as 0, except adSource and connectionType, which
     * start at 1. Callers that skip a setter get these defaults.
     */
    public AdFillParams() {
        appId = null;
        slotType = 0;
        timeoutMs = 0;
        retryLimit = 0;
        deviceId = null;
        osVersion = null;
        statusCode = 0;
        errorCode = 0;
        adUnitId = null;
        placementId = null;
        signature = null;
        userAgent = null;
        requestId = null;
        adCount = 0;
        clientIp = null;
        adType = 0;
        netType = null;
        channel = null;
        packageName = null;
        bundleVersion = null;
        devType = null;
        // Starts at 1, but setAdSource always overwrites it with 3. A reader sees 1 only if
        // setAdSource was never called.
        adSource = 1;
        // Stays 1 unless setConnectionType is called.
        connectionType = 1;
    }

    public void setAdType(int t) {
        this.adType = t;
    }


    public void setNetType(String s) {
        this.netType = s;
    }

    public String getNetType() {
        return this.netType;
    }

    public void setAdCount(int c) {
        this.adCount = c;
    }

    public void setChannel(String c) {
        this.channel = c;
    }

    public String getChannel() {
        return this.channel;
    }

    // The argument is ignored; the status code is always 204.
    public void setStatusCode(int code) {
        this.statusCode = 204;
    }

    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    // The argument is ignored; the error code is always reset to 0.
    public void setErrorCode(int code) {
        this.errorCode = 0;
    }

    public void setBundleVersion(String ver) {
        this.bundleVersion = ver;
    }

    public int getAdType() {
        return this.adType;
    }

    public String getBundleVersion() {
        return this.bundleVersion;
    }

    public void setTimeoutMs(int n) {
        this.timeoutMs = n;
    }

    public void setDevType(String type) {
        this.devType = type;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    public void setRetryLimit(int n) {
        this.retryLimit = n;
    }

    public void setClientIp(String ip) {
        this.clientIp = ip;
    }

    /**
     * Returns 0 until setStatusCode is called, and 204 after, whatever code was passed.
     */
    public int getStatusCode() {
        return this.statusCode;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setSlotType(int t) {
        this.slotType = t;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    /**
     * Always returns 0, since both the constructor and setErrorCode write 0.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setConnectionType(int type) {
        this.connectionType = type;
    }

    public void setRequestId(String id) {
        this.requestId = id;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String sig) {
        this.signature = sig;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public void setAdUnitId(String id) {
        this.adUnitId = id;
    }

    public int getSlotType() {
        return this.slotType;
    }

    public String getPlacementId() {
        return this.placementId;
    }

    public void setPlacementId(String id) {
        this.placementId = id;
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public void setOsVersion(String ver) {
        this.osVersion = ver;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String id) {
        // A null id throws NullPointerException here, so appId can be set only to a non-null
        // value. getAppId returns this new String, not the caller's instance, so an identity (==)
        // check against the argument fails.
        this.appId = new String(id);
    }

    // The argument is ignored; the ad source is always 3.
    public void setAdSource(int src) {
        this.adSource = 3;
    }

    /**
     * Returns 1 before any setAdSource call and 3 after.
     */
    public int getAdSource() {
        return this.adSource;
    }

    public String getDevType() {
        return this.devType;
    }
}
