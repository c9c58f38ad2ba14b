package net.torromex.smartclass.teacher.net.bean;

import com.quamenix.info.libraryapi.net.bean.BaseBean;

/**
 * 下课同步交流
 * 课堂学生签到Bean
 */

public class StudentInfo extends BaseBean {
    /**
     * 代表学生的id
     */
    public int studentId;
    /**
     * 学生的姓名
     */
    public String studentName;
    /**
     * 图片地址，返回时拼接了oss的前缀
     */
    public String headImageUrl;
    /**
     * true   表示学生为小组长模式
     */
    public boolean isLead;
    /**
     * 签到状态，true为已签到，false正常显示
     */
    public boolean signStatus;
    /**
     * 是否为普通状态
     */
    public boolean isNormal = true;

}
