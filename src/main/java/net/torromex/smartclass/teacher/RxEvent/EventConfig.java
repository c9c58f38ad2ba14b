/*
 * Holds the string keys that name the app's events: courseware paging and animation, class start
 * and end, secondary-screen storage, classroom tasks such as questions and exams, screen sharing,
 * and app status. The class has no behaviour beyond these constants, so code that sends an event
 * and code that handles it agree only through these string values. Most keys are static final and
 * so are compile-time constants that the compiler copies into every class that uses them. The
 * eleven task keys declared without final are instead read from this class at run time.
 */
package net.torromex.smartclass.teacher.RxEvent;

public class EventConfig {

    /**
     * 课堂内课件事件
     */
    public static final String INCLASS_WARE_PAGE = "inclass_ware_page";
    /** EB事件 断开连接  **/
    public static final String EVENT_DISCONNECT = "eb_event_disconnect";

    /**
     * Most final keys here have a value equal to the constant's name in lower case, as with
     * event_pre_anim. The lines below note where a value departs from this.
     */
    public static final String EVENT_PRE_ANIM = "event_pre_anim";

    public static final String EVENT_NEXT_ANIM = "event_next_anim";

    public static final String EVENT_INIT_ANIM = "event_init_anim";

    public static final String EVENT_GOTO_PAGE = "event_goto_page";

    /**
     * This value differs from EVENT_CHANGE_PPT_MODE's value, so the two are separate keys despite
     * their similar names.
     */
    public static final String EVENT_PPT_PAGE_SELECTED = "event_ppt_page_selected";
    public static final String EVENT_PPT_MODE_SWITCH = "event_ppt_mode_switch";

    public static final String EVENT_CUSTOM_ACTION_MSG = "event_custom_action_msg";
    /**
     * This value differs from EVENT_SWITCH_AUTO_SCENE_PLAY's value, so the two are separate keys.
     */
    public static final String EVENT_CHANGE_AUTO_SCENE = "event_change_auto_scene";

    /**
     * This value differs from LANNET_EVENT_ENDCLASS's value, so a handler registered under one key
     * does not see events sent under the other.
     */
    public static final String EVENT_END_CLASS = "event_end_class";
    public static final String LANNET_EVENT_COURSE_NOTBEGINLIST = "lannet_event_course_notbeginlist";
    /**
     * The value has an extra underscore, show_menu, compared with the constant's name.
     */
    public static final String MAINACTIVITY_SHOWMENU = "mainactivity_show_menu";
    public static final String LANNET_EVENT_COURSE_POLL_SWITCH = "lannet_event_course_poll_switch";
    /**
     * 下课 关闭课程监听
     * 结束课程
     */
    public static final String LANNET_EVENT_ENDCLASS = "lannet_event_endclass";
    /**
     * 清空副屏reids
     */
    public static final String CLEAR_VICESCREEN_REDIS = "clear_vicescreen_redis";
    /** 插入和移除Redis值**/
    public static final String PUT_VICESCREEN_REDIS = "put_vicescreen_redis";

    /**
     * 帧动画停止监听
     */
    public static final String EVENT_PPT_ANIMATION_MODE = "event_ppt_animation_mode";

    /**
     * 课件动画播放监听
     */
    public static final String EVENT_PPT_ANIMATION = "event_ppt_animation";


    /** 课件信息 **/
    public static final String EVENT_PPT_INFO = "event_ppt_info";

    /** 推送任务; 抢答. 投票. 问答等**/
    public static String EVENT_PUSH_TASK_RX = "rx_push_task";

    /** 开始答题 **/
    public static String EVENT_SHOW_QUESTION_RX = "rx_show_question";
    /** 显示答案 **/
    public static String EVENT_SHOW_ANSWER_RX = "rx_show_answer";

    /**
     * Like the task keys around it, this key is not final, so its value is read at run time rather
     * than copied into callers.
     */
    public static String EVENT_SHOW_RESULT_RX = "rx_show_result";
    /** 结束本次任务 **/
    public static String EVENT_END_TASK_RX = "rx_end_task";
    /** 提交答案 **/
    public static String EVENT_SUBMIT_RESULT_RX = "rx_submit_result";
    /** 主观题随机抽人 **/
    public static String EVENT_SUBJECTIVE_RANDOW_RX = "rx_subjective_randow";
    /** 老师显示答案 **/
    public static String EVENT_SUBJECTIVE_ANSWER_SHOW_RX = "rx_subjective_answer_show";
    /** 关闭主观题答案展示 **/
    public static final String EVENT_SUBJECTIVE_ANSWER_CLOSE = "subjective_answer_close";
    /** 模拟考试开始 **/
    public static String EVENT_EXAM_MODULE_RX = "rx_question_bank";
    /** 考试推送组 **/
    public static String EVENT_EXAM_PUSH_RX = "rx_push_exam";
    /** 服务器主动推送学生更新 **/
    public static String EVENT_UPDATE_STUDENT_LIST_RX = "rx_update_student_list";

    /**
     * Changing the value of any final key takes effect only in classes that are recompiled,
     * because those classes hold a copied literal.
     */
    public static final String EVENT_REFRESH_SCREEN_LIST = "event_refresh_screen_list";
    public static final String EVENT_SECONDARY_SCREEN_CHANGE = "event_secondary_screen_change";
    public static final String EVENT_EXIT_SYNCHRO = "event_exit_synchro";
    public static final String EVENT_CONNECT_STATE = "event_connect_state";
    public static final String EVENT_CLOSE_SCREENSHOT = "event_close_screenshot";
    public static final String EVENT_SCREENSHOT_SUCCESS = "event_screenshot_success";
    public static final String EVENT_RECORDING_CHANGE = "event_recording_change";
    public static final String EVENT_QR_CODE_SUCCESS = "event_qr_code_success";
    public static final String EVENT_ONTO_SCREEN_PHOTO = "event_onto_screen_photo";
    public static final String EVENT_VIBRATOR = "event_vibrator";
    public static final String EVENT_APPLY_PERMISSION = "event_apply_permission";
    /** 切换PPT模式 **/
    public static final String EVENT_CHANGE_PPT_MODE = "event_change_ppt_mode";
    public static final String EVENT_CHANGE_SINGLE_PPT_MODE = "event_change_single_ppt_mode";
    /**
     * The value is event_ware_feedback, not the constant's name, so a text search on the name will
     * not find the value.
     */
    public static final String EVENT_FEEDBACK = "event_ware_feedback";
    /**
     * The value is event_offclass_error_message.
     */
    public static final String EVENT_ERROR_MESSAGE = "event_offclass_error_message";
    /**
     * Unlike its neighbours, this value starts with app_ rather than event_.
     */
    public static final String EVENT_APPLY_MIRROR = "app_apply_mirror";
    public static final String EVENT_MIRROR_CLOSE = "event_mirror_close";
    /**竞赛结果 和竞赛结束**/
    public static final  String EVENT_COMPETITIVE_RESULT = "event_competitive_result";
    public static final  String EVENT_COMPETITIVE_CLOSE = "event_competitive_close";
    /** Activity 事件 **/
    public static final String ACTIVITY_ONRESUME = "activity_onresume";

    /** 切换课件动画播放模式**/
    public static final String EVENT_SWITCH_AUTO_SCENE_PLAY = "event_switch_auto_scene_play";

    /** 请求更新失败**/
    public static final String EVENT_REQUEST_ERROR = "request_errro";
    /** 获取消息数量接口 **/
    public static final String EVENT_API_GETMESSAGECOUNT = "event_api_getmessagecount";
    /**
     * 激活成功
     */
    public static final String EVENT_ACTIVATION = "activation_success";
    /** 显示ppt 重试**/
    public static final String EVENT_SHOW_PPT_RETRY_ALL = "event_show_ppt_retry_all";
    /**
     * This value is a prefix of EVENT_SHOW_PPT_RETRY_ALL's value, so only exact comparison tells
     * the two keys apart.
     */
    public static final String EVENT_SHOW_PPT_RETRY = "event_show_ppt_retry";
    /** 全屏播放Video**/
    public static final String EVENT_VIDEO_FULLSCREEN = "event_video_fullscreen";
    /**
     * 分配小组
     */
    public static final String EVENT_ASSIGN_GROUP = "event_assign_group";
    /**
     * 小组摄像机
     */
    public static final String EVENT_ENTER_SCREEN_SHOW = "event_enter_screen_show";

    /**
     * 关闭投票保护，竞赛，主观题
     */
    public static final String EVENT_CLOSE_ALL_PPW = "event_close_all_ppw";

    /**
     * 调试信息
     */
    public static final String EVENT_DEBUG_MESSAGE = "event_debug_message";
    /**
     * This value differs from EVENT_DEBUG_MESSAGE's value, so the two are separate keys.
     */
    public static final String EVENT_DEBUG_INFO = "event_debug_info";
    /**
     * This key belongs with the competition result and close keys declared above it.
     */
    public static final String EVENT_COMPETITIVE_START = "event_competitive_start";



}
