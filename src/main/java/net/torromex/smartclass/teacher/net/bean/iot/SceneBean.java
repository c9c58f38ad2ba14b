/*
 * Scene entry tied to a room; an appId of -1 marks a scene the user added by hand.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 场景信息
 *
 */
public class SceneBean extends BaseJWSBean {
    /**
     * 场景名称
     */
    public String sceneName;
    public long sceneId;
    public long roomId;
    /**
     * -1 为用户手动添加
     */
    public int appId;
}
