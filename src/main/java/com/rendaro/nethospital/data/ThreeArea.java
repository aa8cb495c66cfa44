/*
 * One region entry, an id and a display name; the class does not record which of the three levels
 * it belongs to.
 */
package com.rendaro.nethospital.data;

/**
 * 省/市/区三级地区中的一项（getDeliveryArea）。
 */
public class ThreeArea {
    private String regionId;
    private String regionName;

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }
}
