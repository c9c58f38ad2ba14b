/*
 * Holds the string tags for the app's subscription events as public static final String constants,
 * grouped by feature: app lock, activation, messages, vice screens, classroom, competitions,
 * homework, mirroring and course study. The code that raises an event and the code that reacts to
 * it can both name it through the same constant. These are compile-time constants, so Java copies
 * their values into every class that reads them, and a changed value reaches only classes
 * recompiled against it. Two tags with equal values could not be told apart by anything matching
 * on the string, so a new value must differ from all existing ones.
 */
package com.quamenix.info.libraryapi.RxEvent;

/**
 * 订阅事件配置
 */
public class EventConfig {

    /**
     * The value is request_errro and is not built from the constant's name, so anything matching
     * by string must use exactly this literal; referring to the constant avoids the mismatch.
     */
    public static final String EVENT_REQUEST_ERROR = "request_errro";

    /**
     * 显示线下任务消息
     */
    public static final String EVENT_PUSH_TASK = "event_push_task";

    /**
     * app锁 密码验证
     */
    public static final String EVENT_PASSWORD_CHECK = "password_check";

    /**
     * app锁 密码验证返回
     */
    public static final String EVENT_PASSWORD_CHECK_RESULT = "password_check_result";


    //激活
    public static final String EVENT_ACTIVATION = "activation_success";
    /**
     * Belongs with EVENT_ACTIVATION; unlike most tags, its name is mixed case and its value
     * repeats the name exactly.
     */
    public static final String end_ActivationActivityCapture = "end_ActivationActivityCapture";

    /**
     * 消息角标刷新
     */
    public static final String EVENT_NOTIC_DOT = "event_notic_dot";

    /**
     * 答疑消息刷新
     */
    public static final String EVENT_NEW_MESSAGE_READ_CHANGE = "event_new_message_read_change";

    /**
     * 更新用户头像
     */
    public static final String EVENT_UPDATA_HEADIMAGE = "event_updata_headimage";

    /**
     * 更新学习时长
     */
    public static final String EVENT_UPDATA_STUDYTIME = "event_updata_studytime";


    /**
     * 更新科目
     */
    public static final String EVENT_UPDATA_SUBJECT = "event_updata_subject";

    /**
     * 上传文件 消息
     */
    public static final String EVENT_UPLOAD_FILE_SUB_SCREEN = "event_upload_file_sub_screen";

    /**
     * 获取答疑信息
     */
    public static final String EVENT_API_GETMESSAGECOUNT = "event_api_getmessagecount";

    /**
     * 隐藏loading view
     */

    public static final String EVENT_HIDE_LOADING_DIALOG = "event_hide_loading_dialog";

    /**
     * 显示,隐藏背景
     */
    public static final String EVENT_SHOW_BACKGROUND_SHADOW = "event_show_background_shadow";
    /**
     * Hide partner of EVENT_SHOW_BACKGROUND_SHADOW; the comment above covers both, and the two
     * values differ only in show versus hide.
     */
    public static final String EVENT_HIDE_BACKGROUND_SHADOW = "event_hide_background_shadow";

    /**
     * 进入疑难批注界面
     */
    public static final String EVENT_INTO_NEW_ANNOTATE = "event_into_new_annotate";

    /**
     * 重播课程
     */
    public static final String EVENT_REVIEW_COURSE = "event_review_course";

    /**
     * 观看课程
     */
    public static final String EVENT_WATCH_COURSE = "event_watch_course";

    /**
     * 加入课程（选课）
     */
    public static final String EVENT_JOIN_COURSE = "event_join_course";

    /**
     * 震动
     */
    public static final String EVENT_VIBRATOR = "event_vibrator";

    /**
     * 初始化子屏,选择类型
     */
    public static final String VICESCREEN_SELECT_TYPE="vicescreen_select_type";
    /**
     * Companion to VICESCREEN_SELECT_TYPE under the same comment; the _tip suffix keeps the two
     * events apart.
     */
    public static final String VICESCREEN_SELECT_TYPE_TIP="vicescreen_select_type_tip";

    /**
     * 选择完子屏分组
     */
    public static final String VICESCREEN_JOIN_GROUP_DONE="vicescreen_join_group_done";

    /**
     * 子屏选择状态（是否加入班级，开启子屏等）
     */
    public static final String EVENT_STATE_SECONDARY="event_state_secondary";

    /**
     * 子屏组开关
     */
    public static final String VICESCREEN_SWITCH_ON="vicescreen_switch_on";


    /**
     * 练习页面返回到主页面的跳转
     * */
    public static final String LANNET_EVENT_PAGE_TAP="lannet_event_page_tap";

    /**
     * Starts a run of tags without doc comments; every LANNET_ value in this class begins with
     * lannet_event_, matching its name.
     */
    public static final String EVENT_SOCKET_RSP = "event_socket_rsp";
    public static final String LANNET_EVENT_ENDCLASS = "lannet_event_endclass";//课程结束

    public static final String LANNET_EVENT_CLOSE_RANDOMANSWER = "lannet_event_close_randomanswer";//关闭答疑
    public static final String LANNET_EVENT_COURSE_POLL_SWITCH = "lannet_event_course_poll_switch";//注册投票
    public static final String LANNET_EVENT_COURSE_NOTBEGINLIST = "lannet_event_course_notbeginlist";//未开始【课堂练习】列表

    /**
     * The value drops the _EVENT suffix of the name and is just send_heartbeat.
     */
    public static final String SEND_HEARTBEAT_EVENT = "send_heartbeat";
    public static final String LANNET_EVENT_REDIS_LPUSH = "lannet_event_redis_lpush";


    /**
     * 启动摇一摇服务
     **/
    public static final String EVENT_START_SHAKE_SERVICE = "event_start_shake_service";

    /**
     * 启动课件页面跳转
     **/
    public static final String INCLASS_WARE_PAGE = "inclass_ware_page";

    /**
     * 选择子屏分组加入完成
     **/
    public static final String EVENT_ASSIGN_GROUP = "event_assign_group";
    /**
     * Refresh variant of EVENT_ASSIGN_GROUP; EVENT_ASSIGN_GROUP_REFRESH_VICE adds a _vice suffix
     * so the vice-screen refresh can be told apart from this one.
     */
    public static final String EVENT_ASSIGN_GROUP_REFRESH = "event_assign_group_refresh";
    public static final String EVENT_ASSIGN_GROUP_REFRESH_VICE = "event_assign_group_refresh_vice";

    /**
     * 新课堂加入课堂
     */
    public static final String EVENT_START_CLASS = "start_class";

    /**
     * 离开课堂
     */
    public static final String EVENT_EXIT_ACTIVITY = "exit_activity";
    /**
     * 拍照截图
     */
    public static final String EVENT_SCREENSHOT_SUCCESS = "event_screenshot_success";
    public static final String EVENT_DELETE_IMAGE="delete_image";//关闭投屏时删除图片
    /**
     * Sits with EVENT_SCREENSHOT_SUCCESS and EVENT_DELETE_IMAGE in the screenshot group; its value
     * keeps the event_ prefix, while EVENT_DELETE_IMAGE's value does not.
     */
    public static final String EVENT_CLOSE_SCREENSHOT="event_close_screenshot";
    public static final String EVENT_ONTO_SCREEN_PHOTO="event_onto_screen_photo";
    public static final String EVENT_CLOSE_SECONDARY="event_close_secondary";//关闭子屏
    /**
     * 批注状态
     */
    public static final String CLASSROOM_EVENT_ANNOTATE="annotate";

    /**
     * 其他界面跳转前
     */
    public static final String LANNET_EVENT_ANNOTATE_OTHER="lannet_event_annotate_other";

    /**
     * 关闭资源查看
     */
    public static final String EVENT_COLSE_RESOURCE_VIEW="event_colse_resource_view";

    /**子屏跳转直播间*/
    public static final String EVENT_CLASSROOM_JUMP_RESOURCE = "event_classroom_jump_resource";

    /**
     * The value keeps the classroom_event_ prefix, whereas CLASSROOM_EVENT_ANNOTATE's value is
     * just annotate.
     */
    public static final String CLASSROOM_EVENT_CLOSE_SCREEN = "classroom_event_close_screen";

    /**
     * Undocumented; the value is the name in lower case, the pattern most constants here follow.
     */
    public static final String EVENT_CONNECT_STATE = "event_connect_state";

    /**
     * 竞赛打开
     */
    public static final String EVENT_COMPETITIVE_START = "event_competitive_start";
    /**
     *竞赛关闭
     */
    public static final String EVENT_COMPETITIVE_CLOSE = "event_competitive_close";

    /**
     * 竞赛结果
     */
    public static final String EVENT_COMPETITIVE_RESULT = "event_competitive_result";
    /**
     * 重试
     */
    public static final String EVENT_REFRESH_ANSWER = "event_refresh_answer";

    /**
     * 提交课堂答题
     */
    public static final String EVENT_MYANSWER_SUBMIT = "event_myanswer_submit";

    /**提交作业*/
    public static final String EVENT_SUBMIT_HOMEWORK = "submit_homework";
    /**
     * Save partner of EVENT_SUBMIT_HOMEWORK; both values omit the event_ prefix, so a filter on
     * that prefix would miss them.
     */
    public static final String EVENT_SAVE_HOMEWORK = "save_homework";

    /**
     * 显示output
     */
    public static final String EVENT_DEBUG_MESSAGE = "event_debug_message";
    /**
     * Variant of EVENT_DEBUG_MESSAGE; the _interface suffix keeps its value distinct from the
     * plain debug message.
     */
    public static final String EVENT_DEBUG_MESSAGE_INTERFACE = "event_debug_message_interface";
    public static final String EVENT_DEBUG_INFO = "event_debug_info";
    /**
     * Neither the name nor the value carries an event prefix; the value is app_foreground_running.
     */
    public static final String APP_FOREGROUND_RUNNING = "app_foreground_running";

    /**
     *  主页面教师课件，学生直播切换按钮
     */
    public static final String EVENT_CLASSROOM_FUNCTION_MENU = "event_classroom_function_menu";

    //退出课堂停止同步数据
    public static final String EVENT_EXIT_SYNCHRO = "event_exit_synchro";

    //返回到答疑直播间停止数据
    public static final String EVENT_CLASS_BACKSTATE = "event_class_backstate";

    //直播间，关闭投屏提示
   public static final String EVENT_MIRROR_CLOSE_TIPS= "event_mirror_close_tips";

    /**
     * Mirror state tags alongside EVENT_MIRROR_CLOSE_TIPS: allow, forbidden, close and busy each
     * have their own value, so a listener can tell the four outcomes apart.
     */
    public static final String EVENT_MIRROR_ALLOW="event_mirror_allow";
    public static final String EVENT_MIRROR_FORBIDDEN="event_mirror_forbidden";
    public static final String EVENT_MIRROR_CLOSE = "event_mirror_close";
    public static final String EVENT_MIRROR_BUSY = "event_mirror_busy";

    //学习课程选课界面直线学习
    public static final String EVENT_COURSESTUDY_LINEAR_LEARNING = "event_coursestudy_linear_learning";

    //直线学习界面刷新
    public static final String EVENT_NOTIFY_LINEAR_LEARNING_REFRESH = "event_notify_linear_learning_refresh";

    //学习课程选课界面刷新目录
    public static final String EVENT_COURSESTUDY_REFRESH_CATALOG = "event_coursestudy_refresh_catalog";

    //学习课程选课界面下一个目录
    public static final String EVENT_COURSESTUDY_NEXT_CATALOG = "event_coursestudy_next_catalog";

    //清除redis中队列的数据，调用后会初始化redis
    public static final String CLEAR_VICESCREEN_REDIS = "clear_vicescreen_redis";
    //针对子屏状态实时修改redis队列数据
    public static final String PUT_VICESCREEN_REDIS = "put_vicescreen_redis";
    //取出redis所有的子屏队列
    public static final String VICESCREEN_INFO_SELECT = "vicescreen_info_select";

    //子屏列表
    public static final String EVENT_VICE_SCREEN_LIST = "vice_screen_list";

    /**
     * The last block has no doc comments; every value in it is its constant's name in lower case.
     */
    public static final String CLASS_FEEDBACK_SUCCESS = "class_feedback_success";
    public static final String CONTROL_DRAWING_BOARD = "control_drawing_board";
    public static final String EVENT_BARRAGE_SWITCH = "event_barrage_switch";
    /**
     * Start and finish of a send share the event_send_ prefix and differ only in the suffix.
     */
    public static final String EVENT_SEND_START = "event_send_start";
    public static final String EVENT_SEND_FINISH = "event_send_finish";
}
