package net.torromex.smartclass.teacher.net.bean;

/**
 * 激活信息 Bean
 */

public class JWStoreInfo extends BaseJWSBean {
    /**
     * 1  没有二维码
     * 2  没有班级数据
     * 3  grade为null,取不到班级姓名。
     * 4  非智能教室不显示二维码
     * 5  激活
     */
    public int status = 0;
    /**
     * 学校ID
     */
    public String schoolId;
    /**
     * 学校名称
     */
    public String schoolName;
    /**
     * 盒子ID
     */
    public String boxId;
    /**
     * 班级数据  1962-20190710-2-1
     */
    public String group;
    /**
     * 二维码  {"a":"1962","b":"20190710","c":"2","d":"1","e":""}
     */
    public String qrCodeStr;
    /**
     * 盒子地址
     */
    public String addressServer;
    /**
     * 端口。上课结束。每1分钟提交数据一次
     */
    public String socketServer;
    /**
     * ip
     */
    public String rainBoxIp;
    /**
     * 移动云地址
     */
    public String uploadUrl;
    /**
     * 是否辅助陪训
     */
    public boolean appAssistant = true;
    /**
     * Unlike status and appAssistant, this field has no initializer, so it is null until assigned.
     */
    public String token;
    /**
     * 老师姓名
     */
    public String teacherName;
    /**
     * 激活教室返回的用于下课调用
     */
    public String code;
    /**
     * 云课堂是否开启录制
     */
    public boolean record;
}
