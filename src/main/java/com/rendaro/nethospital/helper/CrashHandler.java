/*
 * Installs one shared instance as the default handler for uncaught exceptions, after remembering
 * the handler that was there before. For a non-null throwable it shows a toast on a new thread and
 * gathers the package version and the Build fields into deviceInfo. It then writes those entries
 * and the stack traces to a timestamped file in the "crash" cache directory, logs the trace
 * through LogController, waits three seconds and kills the process. Only a null throwable is
 * passed on to the previous handler, and nothing is caught until init has run.
 */
package com.rendaro.nethospital.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.rendaro.nethospital.util.LogController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要功能，捕获未捕获异常，并保存下来。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Keeps the application context, not the caller's, so holding it cannot keep an activity
     * alive.
     */
    private WeakReference<Context> contextRef;
    /**
     * The handler found at init time; it is used only when handleCrash returns false.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 单例模式
    private static CrashHandler instance = new CrashHandler();
    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Gives the readable part of each crash file name.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * The private constructor and the eager static field make getInstance always return the same
     * object.
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // contextRef is read by the toast, device-info and file-saving steps, so init must run
        // before any crash can be handled.
        contextRef = new WeakReference<>(context.getApplicationContext());
        // 获取默认异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 将该CrashHandler设置为异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleCrash returns false only for a null throwable, so the previous handler runs only
        // then. If that handler is null as well, the else branch still kills the process.
        if (!handleCrash(throwable) && defaultHandler != null) {
            // 交给默认异常处理器处理
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // 自己处理。
            try {
                // 稍微等待一会再杀进程。(为了让上面的吐司显示出来)
                Thread.sleep(3000);
            } catch (InterruptedException ie) {
                Log.e("AppCrashHelper", "error : ", ie);
            }
            // Kills the process, then calls System.exit(1) as a second way to end it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    // 返回true表示已经交给我们处理了。
    // 返回false表示没有处理，交由系统来处理
    private boolean handleCrash(Throwable throwable) {
        // 异常为空时直接返回false.
        if (throwable == null) {
            // No toast, file or log entry is made for a null throwable.
            return false;
        }

        //使用线程+吐司显示一个异常的提示。
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the thread that shows it. loop() keeps this thread
                // running until the process is killed.
                Looper.prepare();
                Toast.makeText(contextRef.get(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        //收集设备信息
        collectDeviceInfo(contextRef.get());
        // 保存日志文件
        saveCrashLog(throwable);
        // 记入错误日志，下次启动时上传
        LogController.writeLogToFile("CrashHandler", Log.ERROR, Log.getStackTraceString(throwable));

        // Returned whatever happened while saving, which means the process is killed for every
        // non-null throwable.
        return true;

    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context context) {
        // A missing package is only logged; the Build fields below are still collected.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null" so the map holds no null values.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppCrashHelper", "an error occured when collect package info", e);
        }
        // Each Build field is read statically through field.get(null), inside its own try, so one
        // field that fails to read or holds null is logged and skipped without stopping the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("AppCrashHelper", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("AppCrashHelper", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称, 目录无法创建时返回 null
     */
    @Nullable
    private String saveCrashLog(Throwable ex) {
        // Returns null only when the directory is missing and cannot be created; the name is still
        // returned if the write itself fails.
        String fileName = null;
        String path = StorageHelper.getCacheDir(contextRef.get(), "crash");
        File dir = new File(path);
        if (!dir.exists()) {
            boolean mkdirSuccess = dir.mkdirs();
            //check mkdir result and if failed to make dir, skip it
            if (!mkdirSuccess) {
                return null;
            }
        }

        StringBuilder sb = new StringBuilder();
        // Each device entry becomes a key=value line written ahead of the stack traces, in HashMap
        // order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        //循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        sb.append(writer.toString());
        long timestamp = System.currentTimeMillis();
        // The name joins the yyyy-MM-dd-HH-mm-ss time with the epoch milliseconds, so two crashes
        // in the same second still get different files.
        fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path + fileName);
            fos.write(sb.toString().getBytes());
        } catch (Exception e) {
            Log.e("AppCrashHelper", "an error occured while writing file...", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both writers are closed whether or not the file write worked.
            printWriter.close();
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }
}
