package com.c.a;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Part of the stand-in HTTP client {@link a_2}: writes one download into its file. */
class FileDownload implements Callback {

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final a_2 http;
    private final File target;
    private final long resumeFrom;
    private final boolean autoRename;
    private final d_2<File> callback;

    FileDownload(a_2 http, File target, boolean autoResume, boolean autoRename, d_2<File> callback) {
        this.http = http;
        this.target = target;
        this.resumeFrom = autoResume && target.isFile() ? target.length() : 0;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    Request buildRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (resumeFrom > 0) {
            builder.header("Range", "bytes=" + resumeFrom + "-");
        }
        return builder.build();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        http.fail(callback, new b_2(e), e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                http.fail(callback, new b_2(response.code(), response.message()), response.message());
                return;
            }
            boolean append = response.code() == 206;
            long current = append ? resumeFrom : 0;
            long total = body.contentLength() < 0 ? -1 : current + body.contentLength();
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(total, current);
                    }
                }
            }
            reportProgress(total, current);
            final File result = autoRename ? rename(response.header("Content-Disposition")) : target;
            http.mainHandler.post(() -> callback.onSuccess(new com.c.a.c.d_2<>(result)));
        } catch (IOException e) {
            http.fail(callback, new b_2(e), e.getMessage());
        }
    }

    private void reportProgress(final long total, final long current) {
        http.mainHandler.post(() -> callback.onLoading(total, current, false));
    }

    private File rename(String contentDisposition) {
        Matcher matcher = contentDisposition == null ? null : FILE_NAME.matcher(contentDisposition);
        if (matcher != null && matcher.find()) {
            File renamed = new File(target.getParentFile(), new File(matcher.group(1)).getName());
            if (target.renameTo(renamed)) {
                return renamed;
            }
        }
        return target;
    }
}
