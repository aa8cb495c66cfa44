package com.rendaro.nethospital.activity;

import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.data.RetinueDoctorInfo;

import java.util.List;

/**
 * Gson type of the retinue doctor list.
 */
class DoctorListTypeToken extends TypeToken<List<RetinueDoctorInfo>> {

    DoctorListTypeToken(RetinueDoctorActivity activity) {
    }
}
