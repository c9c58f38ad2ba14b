/*
 * One homework row in a list: ids, title, category and status. It also has total, uncommented and
 * unsubmitted counts, publish targets, end time and edit and delete permission flags.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class HomeworkBean extends BaseBean {
    public int homeworkId;
    public String title;
    public int level2Id;
    public String level2Name;
    public String createTime;
    public int publishStatus;
    public int courseCategory;
    public int sumCount;
    public int unCommentCount;
    public int unSubmitCount;
    public List<TargetInfo> publishTarget;
    public String endTime;

    public int teacherNoRead;

    public String content;
    public boolean canEdit;
    public boolean canDelete;
}
