package net.torromex.smartclass.teacher.base;

import java.io.Serializable;

/**
 * 作用: 为每个实体类提供基类
 */
public class BasePojo implements Serializable {
}
