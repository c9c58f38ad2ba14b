/*
 * Recording-station settings: play and upload addresses, box id, token and status code. It also
 * holds the socket server, the stream service address, the classroom group and a record flag.
 */
package com.quamenix.info.libraryapi.net.bean;

public class StoreInfo extends BaseBean {

    /**
     * 播放地址基地址
     */
    public String addressServer;
    /**
     * 上传地址
     */
    public String uploadUrl;
    /**
     * 终端ID号
     */
    public String boxId;
    /**
     * 系统Token
     */
    public String token;
    /**
     * 录播地址，(上传视频和修改视频名称需要进行校验token)
     * 成功：0，失败：-1
     */
    public int status;
    /**
     * websoket服务器地址
     */
    public String socketServer;
    /**
     * 串源服务URL
     */
    public String rainBoxIp;
    /**
     * 当前课室分组
     */
    public String group;

    public boolean record;

}
