/*
 * One drug category with its name, image and the drugs under it. The getter returns the stored
 * list itself, so changes to it change this object.
 */
package com.rendaro.nethospital.data;

import java.util.List;

/**
 * 药品分类及其药品（getCategoryMedicineList 的 list 元素）。
 */
public class CategoryMedicine {
    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private List<Drug> medicineList;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public List<Drug> getMedicineList() {
        return medicineList;
    }
}
