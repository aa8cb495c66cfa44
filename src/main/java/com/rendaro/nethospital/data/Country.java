/*
 * Holds a country name and its calling code, plus a separate Character field, all mutable. The
 * two-argument constructor sets only the name and code, so countryNameCharacter stays null until
 * setCountryNameCharacter is called; nothing here derives it from countryName.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.NoProguard;

import java.io.Serializable;

/**
 * 国家
 */
public class Country implements NoProguard, Serializable {
    /**
     * Boxed Character rather than char, so it can be null until set.
     */
    private Character countryNameCharacter;
    private String countryName;     //国家名
    private String countryCallingCode;  //国家拨号码

    public Country() {
    }

    public Country(String countryName, String countryCallingCode) {
        this.countryName = countryName;
        this.countryCallingCode = countryCallingCode;
    }

    public Character getCountryNameCharacter() {
        return countryNameCharacter;
    }

    public void setCountryNameCharacter(Character countryNameCharacter) {
        this.countryNameCharacter = countryNameCharacter;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public void setCountryCallingCode(String countryCallingCode) {
        this.countryCallingCode = countryCallingCode;
    }
}
