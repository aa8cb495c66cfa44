/*
 * Asks the server for the latest version, sending type 2 and the current versionName, and handles
 * the reply itself as the request's parse listener. When a VersionMessage can be parsed it records
 * today's date under version_check_date. If updatestatus is "0" it reports that the app is up to
 * date, unless quiet is set; otherwise it opens UpdateDialogActivity.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;

import com.rendaro.nethospital.AppConfig;
import com.rendaro.nethospital.activity.UpdateDialogActivity;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.data.VersionMessage;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;
import com.rendaro.nethospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检查版本更新
 */
public class UpdateChecker implements HttpParseListener {

    private Context context;
    /**
     * When true, an up-to-date result shows nothing; the one-argument constructor passes false.
     */
    private Boolean  quiet;

    public UpdateChecker(Context context) {
        this(context, false);
    }

    public UpdateChecker(Context context, Boolean quiet) {
        this.context = context;
        this.quiet = quiet;
    }

    public void checkVersion() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "2");
        params.put("version", AppConfig.getInstance().versionName);
        List<HttpParseListener> parseListeners = new ArrayList<>();
        parseListeners.add(this);
        new BaseRequest().requestForm("/api/common/getVersion", params, parseListeners);
    }

    @Override
    public void onParseHttpResponse(String resultJson) {
        BaseRequest request = new BaseRequest();
        HttpRequestResponse requestResponse = request.parseResponse(resultJson);
        // A failed response, or data that does not parse, returns without writing the check date,
        // so the date only moves on a usable reply.
        if (requestResponse.result) {
            VersionMessage latestVersion = (VersionMessage) new BaseRequest().parseElement(requestResponse.data,
                    VersionMessage.class);
            if (latestVersion != null) {
                // 此时，已经版本检查过了，把当前的日期写入首选项中
                PreferenceHelper.setString("version_check_date", AppUtils.getTodayDateString());
                // Any updatestatus other than "0", including null, opens the update dialog.
                if ("0".equals(latestVersion.getUpdatestatus())) {
                    if (!quiet) {
                        ToastUtil.showToast("此版本已经是最新版本");
                    }
                    return;
                }
                UpdateDialogActivity.launch(context, latestVersion);
            }
        }
    }
}
