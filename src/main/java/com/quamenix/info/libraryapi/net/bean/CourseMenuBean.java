/*
 * Two-level course menu: a level-one node holds CourseMenuLevel2 children, and each child lists
 * its CourseResourceBean items.
 */
package com.quamenix.info.libraryapi.net.bean;

import java.util.List;

public class CourseMenuBean extends BaseBean{

    public int level1Id;
    public String level1Name;
    public int array;
    public List<CourseMenuLevel2> level2s;

    /**
     * Static nested, and not a BaseBean.
     */
    public static class CourseMenuLevel2 {

        public int level2Id;
        public String level2Name;
        public int array;
        public List<CourseResourceBean> dataList;
    }
}
