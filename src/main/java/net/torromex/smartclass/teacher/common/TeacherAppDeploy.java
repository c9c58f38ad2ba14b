/*
 * Process-wide mutable static fields holding app settings such as the token and user id.
 */
package net.torromex.smartclass.teacher.common;

/**
 * 功能：应用的配置信息
 */
public class TeacherAppDeploy {

    /**
     * 是否链接完毕，上传资料
     */
    public static boolean isLinkUploadSourcce = false;

    public static String appToken = "";
    public static String userId = "";
    public static boolean isCharIng = false;
}
