/*
 * Version data for an app package: version code and name, download URL, submit time, release note,
 * package size and name, and a forced-update flag, as the field comments describe.
 */
package com.quamenix.info.libraryapi.net.bean;

/**
 * @描述 版本bean
 */
public class VersionJWBean extends BaseBean {
    //    versionCode
//            versionName:版本号
//    apkUrl:下载地址
//    submitTime:更新时间
//    note:更新描述
//    forceUpdate：是否强制更新
//    apksize：安装包大小
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String submitTime;
    public String note;
    public String apksize;
    public String apkName;
    public boolean forceUpdate;

    @Override
    public String toString() {
        // The header reads VersionBean, and apkName is not part of the output.
        return "VersionBean{" + "versionCode='" + versionCode + '\'' +
                "versionName='" + versionName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", note='" + note + '\'' +
                ", forceUpdate='" + forceUpdate + '\'' +
                ", apksize='" + apksize + '\'' +
                '}';
    }
}
