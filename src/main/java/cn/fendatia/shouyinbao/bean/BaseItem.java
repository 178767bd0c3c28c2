package cn.fendatia.shouyinbao.bean;

import java.io.Serializable;

/**
 * 列表项的公共父类
 */
public abstract class BaseItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
