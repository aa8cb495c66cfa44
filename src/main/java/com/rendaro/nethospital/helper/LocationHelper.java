/*
 * Resolves the user's area from the device position. locate asks for fine and coarse location
 * permission through PermissionRequest2. When it is granted, it builds the Baidu location client
 * once, with fixed options, and passes this object to it. When a BDLocation arrives in a(), the
 * client is stopped. For error codes 61, 66 and 161 the coordinates are saved to preferences and
 * posted to /api/common/getAreaByLocate. onParseHttpResponse turns the reply's areaId and areaName
 * into an Area for LocationCallback. Denied permission, any other code, a failed reply or a null
 * area body all end in onAreaResult(false, null).
 */
package com.rendaro.nethospital.helper;

import android.Manifest;
import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.c_2;
import com.baidu.location.g_2;
import com.baidu.location.i;
import com.rendaro.common.util.PermissionRequest2;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.NoProguard;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.callback.Callback2;
import com.rendaro.nethospital.data.Area;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自动定位
 */
public class LocationHelper implements c_2, HttpParseListener {

    private static final String TAG = LocationHelper.class.getSimpleName();
    /**
     * Held weakly; locate returns without doing anything once the activity is gone or finishing.
     */
    private final WeakReference<Activity> activityRef;

    //定位客户端
    private g_2 locationClient;
    /**
     * Reset to false before each start and set on the first accepted location, so a run saves and
     * requests the area at most once.
     */
    private boolean locating;
    private LocationCallback callback;

    public LocationHelper(Activity activity, LocationCallback callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }


    /**
     * The client and its options are built only on the first granted request, using the
     * application context, and are reused afterwards.
     */
    private void initClient() {
        if (locationClient == null) {
            locationClient = new g_2(MyApplication.getAppContext());
            i option = new i();
            option.a(i.a_2.Hight_Accuracy);
            option.a("bd09ll");
            option.a(1000);
            option.a(true);
            option.b(true);
            option.c(true);
            option.d(true);
            option.e(false);
            option.g(false);
            option.f(false);
            option.h(false);
            locationClient.a(option);
        }
    }

    public void start() {
        // Asks for permission with goToSetting false.
        locate(false);
    }

    public void locate(boolean goToSetting) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PermissionRequest2 request = new PermissionRequest2(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.permission_tips_location_select_area, new Callback2() {
            @Override
            public void callback(Object data) {
                // The permission result arrives as an Object and is cast to Boolean.
                handleResult((Boolean) data);
            }

            public void handleResult(Boolean result) {
                if (result) {
                    initClient();
                    // Proceeds only when the client's b() check is false; stopLocation uses the
                    // same check the other way round.
                    if (!locationClient.b()) {
                        LogUtil.logInfoWithTag(TAG, "start");
                        locating = false;
                        locationClient.b(LocationHelper.this);
                        locationClient.c();
                    }
                } else {
                    // Denied permission is reported straight away, and no client is built.
                    callback.onAreaResult(false, null);
                }
            }
        });
        request.request(goToSetting);
    }

    public void stopLocation() {
        // Does nothing when no client was ever built or when the b() check is false.
        if (locationClient != null && locationClient.b()) {
            locationClient.d();
            locationClient.c(this);
        }
    }

    @Override
    public void a(BDLocation bdLocation) {
        // Stopped before the code is read, so each start handles a single delivered location.
        stopLocation();
        int errorCode = bdLocation.f();
        LogUtil.logInfoWithTag(TAG, "onReceiveLocation errorCode " + errorCode);
        // Codes 61, 66 and 161 take the success branch; every other code reports failure.
        switch (errorCode) {
            case 61:
            case 66:
            case 161:
                if (!locating) {
                    locating = true;
                    double longitude = bdLocation.c();
                    double latitude = bdLocation.b();
                    LogUtil.logInfoWithTag(TAG, "定位成功，纬度 ：" + latitude + " , 经度 ：" + longitude);
                    // The coordinates are stored as strings under the two preference keys before
                    // the area lookup is sent.
                    saveLocation(longitude, latitude);
                    requestArea(String.valueOf(longitude), String.valueOf(latitude));
                }
                break;
            default:
                LogUtil.logInfoWithTag(TAG, "定位失败 errorCode " + errorCode);
                onLocationFailed();
                break;
        }
    }

    private void saveLocation(double longitude, double latitude) {
        PreferenceHelper.setString("key_location_logitude", String.valueOf(longitude));
        PreferenceHelper.setString("key_location_latiude", String.valueOf(latitude));
    }

    private void requestArea(String longitude, String latitude) {
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        List<HttpParseListener> parseListener = new ArrayList<>();
        parseListener.add(this);
        // The reply comes back through the listener list, which holds only this helper.
        new BaseRequest().requestForm("/api/common/getAreaByLocate", map, parseListener);
    }

    @Override
    public void onParseHttpResponse(String json) {
        LogUtil.logInfoWithTag(TAG, "onParseHttpResponse");
        HttpRequestResponse httpRequestResponse = new BaseRequest().parseResponse(json);
        if (httpRequestResponse.result) {
            AreaInfo areaInfo = new BaseRequest().parseElement(httpRequestResponse.data, AreaInfo.class);
            if (areaInfo == null) {
                // A successful reply whose data does not parse into AreaInfo counts as a failure.
                onLocationFailed();
            } else {
                if (callback != null) {
                    Area area = new Area();
                    area.setId(areaInfo.getAreaId());
                    area.setName(areaInfo.getAreaName());
                    // Only the id and name from the reply are copied into the Area.
                    callback.onAreaResult(true, area);
                }
            }
        } else {
            onLocationFailed();
        }
    }

    private void onLocationFailed() {
        LogUtil.logInfoWithTag(TAG, "autoLocationFailed");
        if (callback != null) {
            callback.onAreaResult(false, null);
        }
    }

    public interface LocationCallback {
        void onAreaResult(boolean success, Area area);
    }

    /**
     * The shape of the reply's data; parseElement fills areaId and areaName from it.
     */
    private class AreaInfo implements NoProguard {
        private String areaId;
        private String areaName;

        public String getAreaId() {
            return areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }
    }
}
