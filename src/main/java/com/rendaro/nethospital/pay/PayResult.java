/*
 * Splits the payment result string on ";" and reads the value of each "name={value}" piece into
 * resultStatus, result or memo. dispatchCallback then maps status 9000 to onSuccess, 8000 to
 * onPending and 6001 to onCancel. Any other non-empty status goes to onError with the memo and
 * result.
 */
package com.rendaro.nethospital.pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Parses the result string returned by Alipay and dispatches it to the callback.
 */
public class PayResult {

    private String resultStatus;

    private String result;

    private String memo;

    private PaymentCallback callback;

    public PayResult(String resultString, PaymentCallback callback) {
        if (!TextUtils.isEmpty(resultString)) {
            String[] resultParam = resultString.split(";");
            for (String param : resultParam) {
                if (!TextUtils.isEmpty(param)) {
                    // "resultStatus" must be tested before "result", since it also starts with
                    // "result" and would otherwise be stored as result.
                    if (param.startsWith("resultStatus")) {
                        resultStatus = extractField(param, "resultStatus");
                    } else if (param.startsWith("result")) {
                        result = extractField(param, "result");
                    } else if (param.startsWith("memo")) {
                        memo = extractField(param, "memo");
                    }
                }
            }
            // The callback is kept only for a non-empty input. For an empty string resultStatus
            // stays null, and dispatchCallback then calls nothing.
            this.callback = callback;
        }

    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    /**
     * Returns the text between "name={" and the last "}": "memo={ok}" gives "ok". If the indices
     * fall out of range, the exception is swallowed and "" is returned.
     */
    private String extractField(@NonNull String fieldWithPrefix, String fieldName) {
        String prefix = fieldName + "={";
        String callbackValue = "";
        try {
            int startIndex = fieldWithPrefix.indexOf(prefix);
            callbackValue = fieldWithPrefix.substring(startIndex + prefix.length(), fieldWithPrefix.lastIndexOf("}"));
        } catch (IndexOutOfBoundsException e) {
        }

        return callbackValue;
    }

    public void dispatchCallback() {
        // With an empty or missing status no callback method is called at all.
        if (!TextUtils.isEmpty(resultStatus)) {
            if (TextUtils.equals(resultStatus, "9000")) {
                callback.onSuccess();
            } else if (TextUtils.equals(resultStatus, "8000")) {
                callback.onPending();
            } else if (TextUtils.equals(resultStatus, "6001")) {
                callback.onCancel();
            } else {
                callback.onError(resultStatus, memo, result);
            }
        }

    }
}
