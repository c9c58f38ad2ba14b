/*
 * Serializable update-check result that describes an app version, with a readable string form.
 */
package net.torromex.smartclass.teacher.net.bean;

/**
 * 版本信息Bean
 */

public class VersionBean extends BaseJWSBean {

    /**
     * 版本号
     */
    public int versionCode;
    /**
     * 版本名称
     */
    public String versionName;
    /**
     * 更新信息
     */
    public String note;
    /**
     * apk名
     */
    public String apkName;
    /**
     * apk下载连接
     */
    public String apkUrl;
    /**
     * 发布时间
     */
    public String submitTime;
    /**
     * 是否是强制更新
     */
    public boolean forceUpdate;
    /**
     * apk 大小
     */
    public String apksize;

    @Override
    public String toString() {
        // Joins every field except apkName into one line and quotes numbers and booleans too; for
        // versionCode 3 and versionName "1.2" the text begins
        // VersionBean{versionCode='3'versionName='1.2', with no comma between the two.
        return "VersionBean{" +
                "versionCode='" + versionCode + '\'' +
                "versionName='" + versionName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", submitTime='" + submitTime + '\'' +
                ", note='" + note + '\'' +
                ", forceUpdate='" + forceUpdate + '\'' +
                ", apksize='" + apksize + '\'' +
                '}';
    }
}
