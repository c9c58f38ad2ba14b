/*
 * Response wrapper that lists the available scenes as SceneBean entries.
 */
package net.torromex.smartclass.teacher.net.bean.iot;

import java.util.List;

import net.torromex.smartclass.teacher.net.bean.BaseJWSBean;

/**
 * 场景信息列表
 *
 */

public class SceneBeans extends BaseJWSBean {
    public List<SceneBean> sceneList;
}
