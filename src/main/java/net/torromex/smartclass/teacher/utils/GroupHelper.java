/*
 * Process-wide static state for classroom grouping: the assigned group list, the available second
 * screens and their count, and UI flags. sendMsgGrouping builds a random grouping from the
 * signed-in students, pairs groups with screens in list order and hands the result to LanServer
 * without storing it; assignGroup stores a received grouping, which isGroupable and getGroupInfo
 * read back until cancelGroup clears it.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.torromex.smartclass.teacher.net.bean.StudentInfo;
import net.torromex.smartclass.teacher.net.lannet.LanServer;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.GroupListInfo;
import net.torromex.smartclass.teacher.net.lannet.lannetdata.ScreenListInfo;
import net.torromex.smartclass.teacher.vicescreen.UploadFileRecordActivity;

/**
 * 小组帮助类
 */

public class GroupHelper {

    private static GroupListInfo groupListInfo;
    private static List<ScreenListInfo.ScreenInfo> screenInfoList;
    public static boolean isSpread = false;//是否显示左侧小组展开栏
    public static boolean isTiped = false;//此次上课第一次点击分题（小组）按钮我是否提示过
    public static boolean isViceEnable = false;//副屏是否可用
    public static int viceCount = 0;//副屏可用数量

    public static void assignGroup(GroupListInfo info) {
        if (groupListInfo == null) {
            groupListInfo = new GroupListInfo();
        }
        groupListInfo = info;
    }

    public static void cancelGroup() {
        groupListInfo = null;
    }

    public static GroupListInfo getGroupListInfo() {
        return groupListInfo;
    }

    /**
     * Returns the first group, or null when nothing is assigned or the group list is empty.
     */
    public static GroupListInfo.GroupInfo getGroupInfo() {
        if (groupListInfo != null && groupListInfo.group != null && groupListInfo.group.size() > 0) {
            return groupListInfo.group.get(0);
        } else {
            return null;
        }
    }

    public static boolean isGroupable() {
        if (groupListInfo != null && groupListInfo.group != null && groupListInfo.group.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static List<ScreenListInfo.ScreenInfo> getScreenInfoList() {
        return screenInfoList;
    }

    /**
     * The list must be non-null because viceCount is taken from its size.
     */
    public static void setScreenInfoList(List<ScreenListInfo.ScreenInfo> screenInfoList) {
        GroupHelper.screenInfoList = screenInfoList;
        viceCount = screenInfoList.size();
    }

    /**
     * 随机分组
     */
    public static void sendMsgGrouping(ArrayList<StudentInfo> signStudentList, int groupNum, boolean isViceEnable) {

        //分为groupNum组，最后一组尽量凑齐;
        //1.随机排序
        ArrayList<StudentInfo> shuffleStudentList = new ArrayList<>();
        // The copy holds the same StudentInfo objects as the caller's list, so shuffling leaves
        // the caller's order alone but isLead is set on the caller's objects; leader flags set
        // earlier are not cleared here.
        shuffleStudentList.addAll(signStudentList);
        Collections.shuffle(shuffleStudentList);
        int totalCount = shuffleStudentList.size();

        //2.分组
        int groupStudentCount = Math.max(1, (int) ((double) totalCount / groupNum + 0.5)); //四舍五入
        GroupListInfo groupListInfo = new GroupListInfo();
        // The parameter, not the static isViceEnable field, decides whether screens are attached.
        groupListInfo.vice = isViceEnable;
        groupListInfo.group = new ArrayList<>();
        for (int i = 0; i < groupNum; i++) {
            GroupListInfo.GroupInfo groupInfo = new GroupListInfo.GroupInfo();
            groupInfo.index = i;
            groupInfo.viceId = "";
            groupInfo.viceName = "";
            // Group i gets screen i only while the screen list is long enough; with 3 screens and
            // 4 groups, group 3 keeps an empty id and name.
            if (isViceEnable//副屏可用
                    && screenInfoList != null && screenInfoList.size() > i) {//当前副屏不为空
                groupInfo.viceId = screenInfoList.get(i).id;
                groupInfo.viceName = screenInfoList.get(i).screenId;
            }
            groupInfo.list = new ArrayList<>();
            int curIndex = 0;
            // Group size is totalCount/groupNum rounded half up, at least 1: 10 students in 3
            // groups gives 3.83 cast to 3, so groups take indices 0-2, 3-5 and 6-8, and the last
            // also takes 9.
            for (int j = 0; j < groupStudentCount; j++) {
                curIndex = i * groupStudentCount + j;
                // With more groups than students some groups stay empty: 2 students in 4 groups
                // give size 1, so groups 2 and 3 get nobody.
                if (curIndex >= totalCount) {//学生已分完
                    break;
                }
                if (j == 0) { // 第一个是组长
                    shuffleStudentList.get(curIndex).isLead = true;
                }
                if (!groupInfo.list.contains(shuffleStudentList.get(curIndex))) {
                    groupInfo.list.add(shuffleStudentList.get(curIndex));
                }

                if (curIndex == totalCount - 1) {
                    break;
                }
            }
            //最后一组把剩余的学生全部加入
            if (i == groupNum - 1) {
                // Only the last group takes the students left over by rounding down; curIndex
                // still holds the last index placed, so the loop adds the rest.
                while (curIndex < totalCount - 1) {
                    curIndex += 1;
                    if (!groupInfo.list.contains(shuffleStudentList.get(curIndex))) {
                        groupInfo.list.add(shuffleStudentList.get(curIndex));
                    }
                }
            }
            groupListInfo.group.add(groupInfo);
        }
        //3.发送分组信息
        LanServer.getInstance().sendAssigngroupInfo(groupListInfo);
    }

    /**
     * 悬浮窗点击时打开上传文件记录页面
     */
    public static void onFloatingViewAction(Context ctx) {
        Intent intent = new Intent(ctx, UploadFileRecordActivity.class);
        // Starting an activity from a non-activity context, such as the one a floating view holds,
        // requires the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 退出小组，重置一些退出标识
     */
    public static void exitGroup() {
        isViceEnable = false;
        isTiped = false;
    }
}
