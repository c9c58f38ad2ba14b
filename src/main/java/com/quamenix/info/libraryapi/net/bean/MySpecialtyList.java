/*
 * A specialty's summary counts plus its terms. termList holds TermBean entries, and list holds the
 * per-term course groups as MySpecialtyCourseBean.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class MySpecialtyList extends BaseBean {
    /**
     * 专业名称
     */
    public String specialtyName;
    /**
     * 学分
     */
    public int credit;
    /**
     * 总课程数
     */
    public int courseCount;
    /**
     * 必修课门数
     */
    public int requiredCount;
    /**
     * 选修课个数
     */
    public int electiveCount;

    public List<TermBean> termList;

    public List<MySpecialtyCourseBean> list;
}
