/*
 * Holds string constants naming events: each field's value is the name used on the wire, and the
 * Chinese comment above a field gives its meaning. Constants are grouped by prefix: classroom
 * events, off-class screen events, mirror events, group and private-task events, and rush-answer
 * events. Some constant names do not match their values, so the value, not the field name, is what
 * a peer must send or listen for.
 */
package net.torromex.smartclass.teacher.net.lannet;

/**
 * Has no constructor logic or methods; only its static fields are read.
 */
public class SocketIoEventHelper {
    //教师离开课中
    public final static String CLASSROOM_EVENT_EXIT_CLASS = "exit_class";
    //推送任务
    public final static String CLASSROOM_EVENT_PUSH_TASK = "push_task";
    //提交结果
    public final static String CLASSROOM_EVENT_SUBMIT_RESULT = "submit_result";
    //终结任务
    public final static String CLASSROOM_EVENT_END_TASK = "end_task";
    //终止上课
    public final static String CLASSROOM_EVENT_END_CLASS = "end_class";
    //推送答案
    public final static String CLASSROOM_EVENT_SHOW_ANSWER = "show_answer";
    //推送得分效果
    public final static String CLASSROOM_EVENT_SHOW_RESULT = "show_result";
    //应用画屏
    public final static String CLASSROOM_EVENT_APPLICATION_SCREEN = "application_screen";
    //我已理解
    public final static String CLASSROOM_EVENT_UNDERSTAND_SIGN = "understand_sign";
    //不理解标记
    public final static String CLASSROOM_EVENT_DIS_UNDERSTAND_SIGN = "dis_understand_sign";
    //主观题提交
    public final static String CLASSROOM_EVENT_SUBJECTIVE_ANSWER = "subjective_answer";
    //弹幕
    public static final String CLASSROOM_EVENT_BARRAGE_MESSAGE = "barrage_message";
    public static final String CLASSROOM_EVENT_PAGE_TAP = "page_tap";
    //批注
    public static final String CLASSROOM_EVENT_ANNOTATE = "annotate";
    //画屏
    public static final String CLASSROOM_EVENT_SHOW_SCREEN = "show_screen";
    //申请画屏
    public static final String CLASSROOM_EVENT_APPLY_SCREEN = "apply_screen";
    //画屏关屏
    public static final String CLASSROOM_EVENT_CLOSE_SCREEN = "close_screen";
    //开始上课
    public static final String CLASSROOM_EVENT_START_CLASS = "start_class";
    //跳屏
    public static final String CLASSROOM_EVENT_JUMP_RESOURCE = "jump_resource";
    //弹幕开关
    public static final String CLASSROOM_EVENT_SWITCH_BARRAGE = "switch_barrage";
    //批注权限变更
    public static final String CLASSROOM_ANNOTATE_PERMISSION_CHANGE = "annotate_permission_change";
    //子屏信息变更
    public static final String CLASSROOM_EVENT_VICE_SCREEN_LIST = "vice_screen_list";
    //子屏信息
    public static final String CLASSROOM_EVENT_VICE_INFO = "vice_info";
    //副屏显示
    public static final String CLASSROOM_EVENT_SCONDARY_SCREEN_SHOW = "secondary_screen_show";
    //子屏上报协作信息
    public static final String CLASS_EVENT_SHOW_TEACHER_COOPERATE = "vicescreen_teacher_cooperate";
    //课外推屏
    public static String EVENT_OFFCLASS_APPLICATION_SCREEN = "offclass_application_screen";
    /**
     * Off-class counterparts of the in-class screen and annotate events. Each value is the
     * in-class value with an offclass_ prefix, for example apply_screen becomes
     * offclass_apply_screen. Unlike the final constants above, these are plain static fields, so
     * they cannot serve as switch case labels.
     */
    public static String EVENT_OFFCLASS_APPLY_SCREEN = "offclass_apply_screen";
    public static String EVENT_OFFCLASS_SHOW_SCREEN = "offclass_show_screen";
    public static String EVENT_OFFCLASS_CLOSE_SCREEN = "offclass_close_screen";
    /**
     * offclass_annotate_info has no in-class counterpart among these fields.
     */
    public static String EVENT_OFFCLASS_ANNOTATE_INFO = "offclass_annotate_info";
    public static String EVENT_OFFCLASS_ANNOTATE = "offclass_annotate";
    public static String EVENT_OFFCLASS_ANNOTATE_PERMISSION_CHANGE = "offclass_annotate_permission_change";
    //离开批注模式
    public static final String EVENT_EXIT_ANNOTATE = "exit_annotate";
    //PC镜屏相关（镜像Android设备）
    public static String EVENT_MIRROR_REQUEST = "android_mirror_request";
    /**
     * The EVENT_MIRROR_* values share an android_mirror_ prefix. Of the EVENT_PC_MIRROR_* values
     * below, only pc_mirror_close carries pc_; mirror_allow, mirror_busy and mirror_forbidden do
     * not, so the wire value cannot be rebuilt from the constant name.
     */
    public static String EVENT_MIRROR_START = "android_mirror_start";
    public static String EVENT_MIRROR_STOP = "android_mirror_stop";
    public static String EVENT_PC_MIRROR_ALLOW = "mirror_allow";
    public static String EVENT_PC_MIRROR_CLOSE = "pc_mirror_close";
    public static String EVENT_PC_MIRROR_BUSY = "mirror_busy";
    public static String EVENT_PC_MIRROR_FORBIDDEN = "mirror_forbidden";
    //子屏分组
    public static String EVENT_ASSIGN_GROUP = "assign_group";
    //子屏加入组完成
    public static String VICESCREEN_JOIN_GROUP_DONE = "vicescreen_join_group_done";
    //子屏房间加入成功
    public static String VICESCREEN_JOIN_BOX_GROUP_SUCCESS = "join_box_group_done";
    //子屏退出
    public static String VICESCREEN_END = "vicescreen_end";
    //子屏向主屏发送文件
    public static String VICESCREEN_UPLOAD_FILE = "vicescreen_upload_file";
    //子屏绘画控制
    public static String CONTROL_DRAWING_BOARD = "control_drawing_board";
    //请求加入私有组任务
    public static String EVENT_JOIN_PRIVATE_GROUP = "join_private_group";
    //私有任务中我已理解
    public static String EVENT_PRIVATE_UNDERSTAND_SIGN = "private_understand_sign";
    //私有任务中取消理解
    public static String EVENT_PRIVATE_UNDERSTAND_CANCEL = "private_understand_cancel";
    //私有任务提交结果
    public static String EVENT_PRIVATE_SUBMIT_RESULT = "private_submit_result";
    //私有任务主观题提交
    public static String EVENT_PRIVATE_SUBJECTIVE_ANSWER = "private_subjective_answer";
    //私有任务提交笔记
    public static String EVENT_PRIVATE_SUBMIT_NOTE = "private_submit_note";
    //私有任务我不理解
    public static String EVENT_PRIVATE_DIS_UNDERSTAND_SIGN = "private_dis_understand_sign";
    //消息错误
    public static String CLASSROOM_EVENT_MESSAGE_ERROR = "message_error";
    // 加入组完成
    public static String EVENT_JOIN_GROP_DONE = "join_group_done";
    //退出组完成
    public static String EVENT_LEAVE_GROP_DONE = "leave_group_done";


    //服务器回复
    public static String EVENT_EMIT_GROUP_RSP = "socketIO_server_rsp";

    /**
     * Neither of these two fields is final, and neither has a description; their values are used
     * as they stand.
     */
    public static String CLASSROOM_SWITCH_SECONDARY_SCREEN = "switch_secondary_screen";
    public static String CLASSROOM_COPY_VICE = "copy_vice";
    /**
     * Rush-answer values do not follow the constant names. EVENT_RUSH_ANSWER_START is
     * teacher_mob_rush_answer_begin, while EVENT_RUSH_ANSWER_BEGIN below is
     * teacher_rush_answer_begin, so START and BEGIN are two distinct events.
     */
    public static final String EVENT_RUSH_ANSWER_START = "teacher_mob_rush_answer_begin";
    /**
     * The STOP constant's value ends in close, not stop.
     */
    public static final String EVENT_RUSH_ANSWER_STOP = "teacher_rush_answer_close";
    public static final String EVENT_STU_RUSH_ANSWER = "stu_rush_answer";
    public final static String EVENT_RUSH_ANSWER_BEGIN = "teacher_rush_answer_begin";
    public final static String EVENT_RUSH_ANSWER_RESULT = "teacher_rush_answer_result";
    public static String EVENT_RESULT_EXTRACT = "result_extract";
    /**
     * The value is subjective_answer, the value of CLASSROOM_EVENT_SUBJECTIVE_ANSWER, with _random
     * appended.
     */
    public static String EVENT_SUBJECTIVE_RANDOW = "subjective_answer_random";
    //申请镜屏
    public static String EVENT_APPLY_MIRROR = "apply_mirror";
    /**
     * The reply and cancel values both extend apply_mirror, the value of EVENT_APPLY_MIRROR.
     */
    public static String EVENT_APPLY_MIRROR_REPLY = "apply_mirror_reply";
    public static String EVENT_APPLY_MIRROR_CANCEL = "apply_mirror_cancel";



}
