/*
 * String keys naming the classroom features, one constant per feature. The values are plain
 * identifiers, and nothing in this class reads or checks them.
 */
package net.torromex.smartclass.teacher.utils;

public class ClassParamConfig {

    //课堂功能配置参数

    public static final String CLASSROOM_FUNCTION_BARRAGE = "classroom_function_barrage";//弹幕

    public static final String CLASSROOM_FUNCTION_SIGN_IN = "classroom_function_sign_in";//签到

    public static final String CLASSROOM_FUNCTION_FILE_UPLOAD = "classroom_function_file_upload";//文件从服务器下载

    public static final String CLASSROOM_FUNCTION_NOTE = "classroom_function_note";//批注

    public static final String CLASSROOM_FUNCTION_SHARE = "classroom_function_share";//分享

    public static final String CLASSROOM_FUNCTION_PICTURE_TO_SCREEN = "classroom_function_picture_to_screen";//图片投屏

    public static final String CLASSROOM_FUNCTION_SCREEN_SYNC = "classroom_function_screen_sync";//同屏

}
