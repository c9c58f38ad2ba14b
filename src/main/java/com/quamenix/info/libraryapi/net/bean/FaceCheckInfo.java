package com.quamenix.info.libraryapi.net.bean;

/**
 * Only 1 means success. An unset field keeps the default 0, which reads as failure.
 */
public class FaceCheckInfo extends BaseBean {
    /**
     * 0:失败
     * 1:成功
     * 2:未录制视频,视频中未检测到人脸
     * 3:录制的视频不合法
     * 4:视频大小不符合要求
     * 5:上传超时
     */
    public int result;
}
