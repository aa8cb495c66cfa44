/*
 * A mall category reduced to its id and display name, both read-only strings.
 */
package com.rendaro.nethospital.data;

/**
 * 会员商城分类（getProductCategoryList 的 list 元素）。
 */
public class Channel {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
