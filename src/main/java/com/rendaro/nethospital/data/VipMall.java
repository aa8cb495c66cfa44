/*
 * One member mall product: name, image address, summary, sale price, old price and a page address.
 * Prices stay Strings, so comparing or summing them needs parsing, and nothing here checks how
 * salePrice relates to oldPrice.
 */
package com.rendaro.nethospital.data;

/**
 * 会员商城商品（getProductList 的 list 元素）。
 */
public class VipMall {
    private String productName;
    private String productImage;
    private String summary;
    private String salePrice;
    private String oldPrice;
    private String url;

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getSummary() {
        return summary;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getUrl() {
        return url;
    }
}
