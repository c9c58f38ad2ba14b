package net.torromex.smartclass.teacher.net.bean;

/**
 * 课件列表数据实体
 */

public class CoursewareBean extends BaseJWSBean {
    /**
     * 课件ID
     */
    public int snapshotId;
    /**
     * 代表id-sourceType-pageIndex
     */
    public long snapshotContentId;
    /**
     * 源ID
     */
    public int sourceId;
    /**
     * 0：教学课件 —> AS
     * 1：教材 或 专区 —> ZYY
     * 2：微课视频
     * 3：互动题
     * 4：拍摄板书 —> RC
     * 5：试卷批改 PPT
     * 6：试卷
     */
    public int sourceType;
    /**
     * PPT在oss上的地址（source_type为4时，地址下面存的是图片）
     */
    public String ossPath;
    /**
     * pptId
     */
    public int appId;
    /**
     * 课件在课中的次序
     */
    public int pageIndex;
    /**
     * 创建者ID
     */
    public int createrId;
    /**
     * 授课id
     */
    public int courseId;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * ppt（图片）本地路径，以_分割，第一个为图片地址。第二个是动画次数  例如：/storage/emulated/0/AAAdcim/1561970871602.jpg_2/4
     */
    public String localPath;

    /**
     * 当前课件是否被推送显示
     */
    public boolean isPush = false;
    /**
     * 课件标题
     */
    public SubjectJsonBean subjectJson;

    /**
     * 不理解 数量
     */
    public int incomprehensionCount;
    /**
     * 正确率
     */
    public double correctPercent;

    /**
     * This type does not extend BaseJWSBean but is Serializable, so a CoursewareBean with
     * subjectJson set can be serialized. Being non-static, each instance also
     * needs an enclosing CoursewareBean to be created.
     */
    public class SubjectJsonBean implements java.io.Serializable {
        /**
         * 课中PPT名字
         */
        public String title;
        /**
         * 微课/微知识点 名称
         */
        public String content;
    }

}
