package net.torromex.smartclass.teacher.net.bean;

import java.util.List;

/**
 * 课件信息
 */

public class CoursewareListBean extends BaseJWSBean {
    /**
     * 课件列表数据
     */
    public  List<CoursewareBean> list;
}
