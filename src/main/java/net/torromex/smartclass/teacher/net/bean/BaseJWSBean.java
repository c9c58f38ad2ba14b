package net.torromex.smartclass.teacher.net.bean;

import java.io.Serializable;

/**
 * 项目 Bean 基类
 */

public class BaseJWSBean implements Serializable {
}
