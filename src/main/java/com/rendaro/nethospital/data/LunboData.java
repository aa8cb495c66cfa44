/*
 * Slide entry that feeds BaseSlideShow its image through the getImagePath override and carries raw
 * jump type and jump value strings.
 */
package com.rendaro.nethospital.data;

/**
 * 首页轮播图（Lunbo）：图片 imagePath，点击按 jumpType 跳转到 jumpValue。
 */
public class LunboData extends BaseSlideShow {
    private String imagePath;
    private String jumpType;
    private String jumpValue;

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }
}
