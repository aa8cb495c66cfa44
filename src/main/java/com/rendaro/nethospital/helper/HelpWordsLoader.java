/*
 * Loads the help text for online consultation and drug purchase, keeping the last server JSON that
 * parsed successfully in preferences under "key_words_help" as Base64. load reads that cache first
 * and falls back to a form request. Both paths end in parseHelpWords, which turns the JSON's data
 * element into a DailPurchasingService, rewrites the cache only when parsing succeeds, and passes
 * the result to the callback set by load. clearHelpWords empties the cache so the next load goes
 * to the network.
 */
package com.rendaro.nethospital.helper;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.rendaro.nethospital.data.DailPurchasingService;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网诊购药帮助文字说明
 *
 */
public class HelpWordsLoader implements HttpParseListener {

    public interface HelpWordsCallback {
        void whenHelpWordsGeted(DailPurchasingService bean);
    }

    /**
     * Set only by load. It is null for loaders used only through getCachedService, so parsing
     * there notifies nobody.
     */
    private HelpWordsCallback callback;

    @UiThread
    public static void startLoad(HelpWordsCallback listener) {
        new HelpWordsLoader().load(listener);
    }

    @UiThread
    public static void clearHelpWords() {
        PreferenceHelper.setString("key_words_help", "");
    }

    @UiThread
    public void load(HelpWordsCallback listener) {
        // The thread is checked at runtime, not only by the annotation. A call from a worker
        // thread fails with RuntimeException before the callback is stored.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("The method must be call from main thread.");
        this.callback = listener;
        String cache = AppUtils.base64Decode(PreferenceHelper.getPreferences().
                getString("key_words_help", ""));
        // On a cache hit the callback runs synchronously inside load. On a miss it runs later,
        // when the response arrives.
        if (TextUtils.isEmpty(cache))
            requestHelpWords();
        else
            getParsedService(cache);
    }

    @NonNull
    public DailPurchasingService getCachedService() {
        String cache = AppUtils.base64Decode(PreferenceHelper.getPreferences().
                getString("key_words_help", ""));
        // Never returns null: an empty cache or unparseable JSON both give a fresh
        // DailPurchasingService. This method never makes a network request.
        return TextUtils.isEmpty(cache) ? new DailPurchasingService() : getParsedService(cache);
    }

    private void requestHelpWords() {
        List<HttpParseListener> list = new ArrayList<>();
        list.add(this);
        // This loader is the parse listener, so the response comes back through
        // onParseHttpResponse. No parameters are sent.
        new BaseRequest().requestForm("/api/common/appNoteService", null, list);
    }

    private DailPurchasingService getParsedService(String cache) {
        return parseHelpWords(cache);
    }

    @Override
    public void onParseHttpResponse(String response) {
        parseHelpWords(response);
    }

    private DailPurchasingService parseHelpWords(String response) {
        HttpRequestResponse wordsResponse = (HttpRequestResponse) new BaseRequest().
                parseJson(response, HttpRequestResponse.class);
        DailPurchasingService service = null;
        if (wordsResponse != null)
            service = (DailPurchasingService) new BaseRequest().
                    parseElement(wordsResponse.data, DailPurchasingService.class);
        // When parsing fails, the existing cache is left untouched but the callback still receives
        // an empty object, so callers hear back even on failure.
        if (service == null)
            service = new DailPurchasingService();
        else
            PreferenceHelper.setString("key_words_help",
                    AppUtils.base64Encode(response));
        if (callback != null)
            callback.whenHelpWordsGeted(service);
        return service;
    }
}
