/*
 * Holds the device and app details gathered for reporting and turns them into a JSON string in
 * toString, using snake_case keys. The fields are package-private, so code in the same package can
 * set them directly as well as through the setters.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报需要的数据结构
 *
 */
public class U8AppInfo {

    /*
    Android相关参数


    sdk_type
    platform，渠道平台名称
    system_version，操作系统版本
    system_model，操作系统型号
    system_brand，品牌
    app_name，应用名称
    app_package，应用包名
    app_version，游戏版本号
    idfa，设备号
    sdk_version，SDK版本号
     */
    int sdkType;
    String platform;
    String systemVersion;
    String systemModel;
    String systemBrand;
    /**
     * Serialized under the phone_uuid key, which the field list in the block comment above does
     * not include.
     */
    String phoneUUID;
    String appName;
    String appPackage;
    String appVersion;
    /**
     * Goes out under the idfa key, the name the block comment gives to the device number.
     */
    String deviceID;
    String sdkVersion;

    public int getSdkType() {
        return sdkType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public String getSystemBrand() {
        return systemBrand;
    }

    public String getPhoneUUID() {
        return phoneUUID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public void setSystemBrand(String systemBrand) {
        this.systemBrand = systemBrand;
    }

    public void setPhoneUUID(String phoneUUID) {
        this.phoneUUID = phoneUUID;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {

        // Any JSONException raised while building is caught below, so callers get an empty string
        // instead of an exception.
        try {
            JSONObject json = new JSONObject();

            json.put("sdk_type", sdkType);
            // With org.json, putting a null value removes the key, so an unset String field is
            // left out of the JSON instead of appearing as null.
            json.put("platform", platform);
            json.put("system_version", systemVersion);
            json.put("system_model", systemModel);
            json.put("system_brand", systemBrand);
            json.put("phone_uuid", phoneUUID);
            json.put("app_name", appName);
            json.put("app_package", appPackage);
            json.put("app_version", appVersion);
            // Putting sdk_type a second time replaces the entry with the same value, so the output
            // still has one sdk_type key.
            json.put("sdk_type", sdkType);
            json.put("sdk_version", sdkVersion);
            json.put("idfa", deviceID);

            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the JSON failed; an empty string means nothing could be
        // serialized.
        return "";
    }
}
