/*
 * Shared keys, mostly strings naming cached values such as the login token, user info, password,
 * login type, mirror screen settings and float views, plus one int. MIRROR_SCREEN_MODE and
 * IS_SKIP_SELECT_MIRROR_SCREEN are the keys that SwitchMirrorOrientationActivity reads and writes
 * through ACache.
 */
package net.torromex.smartclass.teacher.common;

/**
 * 应用中基础参数配置
 */

public interface TeacherAppConstant {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * inlined into callers. Changing a value changes the cache key, and entries saved under the
     * old key are no longer found.
     */
    String constant_teacher_token ="constant_teacher_token_abcdefgbsf"; //保存登录token
    String constant_teacher_useinfo ="constant_teacher_useinfo_abcdefaaea";//保存登录useInfo
    String constant_select_screen ="constant_teacher_select_screen_abcdefaaea";//镜像中转屏幕地址
    String constant_mirror_screen ="constant_teacher_mirror_screen_abcdefaaea";//镜像中转设置是否清空端口连接信息缓存
    String constant_teacher_email ="constant_teacher_email_abcdefgcfx";//登录邮箱缓存字段
    String constant_teacher_mobile ="constant_teacher_mobile_abcdefg";//登录电话缓存字段
    String constant_teacher_pwd ="constant_teacher_pwd_abcdefghf";//登录密码缓存字段
    String constant_teacher_login_type ="constant_teacher_login_type_abcdef1234g";//登录账户类型缓存
    String IS_SKIP_SELECT_MIRROR_SCREEN = "is_skip_mirror_screen";//是否跳过镜像模式选择
    String IS_SHOW_BACKSTAGE_TOAST = "is_show_backstage_toast";
    String MIRROR_SCREEN_MODE = "mirror_screen_mode";//切屏镜像模式
    String LOGIN_TYPE = "common_teacher_login_type";
    String LOGIN_LOCAL = "teacher_local";
    String LOGIN_CLOUD = "teacher_cloud";
    String COMMON_HEADER = "common_teacher_header";
    String COMMON_API_URL = "common_teacher_api_url";
    String COMMON_DISPLAY_METRICS = "common_display_metrics";
    String ACTIVATION_INFO = "teacher_activation_info";  // 激活返回的信息
    String SCHOOL_ADDRESS ="teacher_school_address";
    String constant_teacher_media_status = "constant_teacher_media_status_aagdsg";//摄像头和麦克风状态

    String  constant_teacher_report_share_tips ="constant_teacher_report_share_tips_dfsfgf";//下载或分享提示信息
    String constant_teacher_screenshot_switch ="constant_teacher_screenshot_switch_faghjd";//缓存截图组件是否可以操作

    String SCHOOL_ISLOADING ="teacher_school_is_loading";//缓存学校是否正在加载
    String constant_teacher_first_start ="constant_teacher_first_start_fskjnf";//记录第一次启动状态

    //浮动窗口
    String constant_floatview_dynamic ="constant_teacher_floatview_dynamic_1";
    String constant_floatview_qrcode ="constant_teacher_floatview_qrcode_1";
    String constant_floatview_check ="constant_teacher_floatview_check_1";

    String contant_teacher_answerdetail_tile ="contant_teacher_answerdetail_tile";
    String contant_teacher_usercenter_course_notes ="contant_teacher_usercenter_course_notes";
    String contant_teacher_usercenter_answer_notes ="contant_teacher_usercenter_answer_notes";
    String contant_teacher_usercenter_answer_notes1 ="contant_teacher_usercenter_answer_notes1";
    String contant_teacher_usercenter_notes ="contant_teacher_usercenter_notes";
    /**
     * Evaluates to 180 at compile time.
     */
    int saveTime = 3 * 60;
}
