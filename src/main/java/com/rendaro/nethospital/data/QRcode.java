/*
 * Two plain string fields, type and generateUrl, which are stored as given and returned unchanged
 * by their getters.
 */
package com.rendaro.nethospital.data;

import java.io.Serializable;

/**
 * 二维码扫描后接口返回对象
 */
public class QRcode implements Serializable {
    //二维码类型
    private String type;
    private String generateUrl;//即将跳转页面的链接地址

    public String getGenerateUrl() {
        return generateUrl;
    }

    public void setGenerateUrl(String generateUrl) {
        this.generateUrl = generateUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
