/*
 * Logging facade whose every method, tagged or not, has an empty body, so calls produce no output,
 * though their message arguments are still built by the caller.
 */
package com.rendaro.nethospital.util;

/**
 * 日志相关工具类, 当前均为空实现
 */
public class LogUtil {

    public static void logInfo(String message) {
    }

    public static void logInfoWithTag(String tag, String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logError(String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logWarningWithTag(String tag, String message) {
    }

    public static void logException(String tag, Exception throwable) {
    }
}
