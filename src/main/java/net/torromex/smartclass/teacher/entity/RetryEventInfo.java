/*
 * Describes a message to resend, holding its event name and payload. The default timeout is 2000
 * and there are two retries. The tag comes from the creation time in milliseconds, so objects made
 * in the same millisecond share a tag.
 */
package net.torromex.smartclass.teacher.entity;

import java.util.Map;

/**
 * 需要重试的消息体
 *
 */
public class RetryEventInfo {
    /**
     * 消息体事件
     */
    public String event;
    /**
     * 消息体载荷
     */
    public Map<String, ?> data;
    /**
     * 发送超时时间
     */
    public int retryTime = 2000;
    /**
     * 重试次数
     */
    public int retryNumber = 2;

    /**
     * 识别标识
     */
    public long tag = System.currentTimeMillis();

    public boolean isSuccess = true;

}
