package com.rendaro.nethospital.data;

/**
 * 滚动栏
 */
public abstract class BaseSlideShow {

    /** 图片路径 */
    abstract public String getImagePath();

}
