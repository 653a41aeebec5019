/*
 * Runs the update check in three steps that share the last parsed feed. getUpDateInfo fetches and
 * stores the feed, and isNeedUpdate compares its version with the installed one. downLoadFile
 * saves the APK on a worker thread and passes the installer step to the caller's handler.
 * isNeedUpdate answers false until getUpDateInfo has succeeded once.
 */
package com.velsalor.newxunchabao_xun.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update: reads the update feed (a JSON object {version, description, url}), compares its
 * version with the installed one and downloads and installs the new APK.
 */
public class UpdateInfoService {
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Set by each successful getUpDateInfo and read by isNeedUpdate. A fetch that throws leaves
     * the previous value in place.
     */
    private UpdateInfo updateInfo;

    public UpdateInfoService(Context context) {
        this.context = context;
    }

    /**
     * Blocking, so it runs off the main thread.
     */
    public UpdateInfo getUpDateInfo(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("update feed: HTTP " + response.code());
            }
            // A JSON field that is missing leaves its property null, and a null version makes
            // isNeedUpdate answer false.
            updateInfo = JSON.parseObject(Objects.requireNonNull(response.body()).string(), UpdateInfo.class);
        }
        return updateInfo;
    }

    /**
     * True when the feed's version is newer than the installed versionName, compared number by
     * number ("1.10.0" is newer than "1.9.2").
     */
    public boolean isNeedUpdate() {
        if (updateInfo == null || updateInfo.getVersion() == null) {
            return false;
        }
        return compareVersion(updateInfo.getVersion(), PackageUtils.getVersionName(context)) > 0;
    }

    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        // A null installed version counts as all zeros, so any feed version with a non-zero part
        // is newer.
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        // Parts are compared as numbers from left to right and the first difference decides.
        // Missing parts count as 0, so "1.2" equals "1.2.0". "1.10.0" against "1.9.2" stops at 10
        // > 9.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parseNumber(pa[i]) : 0;
            int y = i < pb.length ? parseNumber(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parseNumber(String part) {
        // Keeps the leading digits of a part, so "3-beta" gives 3. A part with no leading digit,
        // such as "rc1", gives 0.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Downloads on a worker thread with progress in KB on the dialog; the handler (the caller's
     * main-thread handler) closes the dialog and starts the installer, or reports the failure.
     */
    public void downLoadFile(final String url, final ProgressDialog pd, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // The file sits in app-specific external storage, and each download overwrites the
                // same update.apk.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File apk = new File(dir, "update.apk");
                Request request = new Request.Builder().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download: HTTP " + response.code());
                    }
                    long length = body.contentLength();
                    // A server that sends no length reports -1, and then the dialog keeps its
                    // default maximum.
                    if (length > 0) {
                        // Maximum and progress are both in KB, so a file of 5,242,880 bytes gives
                        // a maximum of 5120.
                        handler.post(() -> pd.setMax((int) (length / 1024)));
                    }
                    try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = is.read(buf)) != -1) {
                            fos.write(buf, 0, n);
                            done += n;
                            final int kb = (int) (done / 1024);
                            // Each chunk of up to 8 KB posts a progress update. Dialog calls go
                            // through the handler because views may be touched only on the main
                            // thread.
                            handler.post(() -> pd.setProgress(kb));
                        }
                    }
                    // This is posted after both streams are closed, so the installer opens the
                    // complete file.
                    handler.post(() -> {
                        pd.dismiss();
                        installApk(apk);
                    });
                } catch (IOException e) {
                    // A bad HTTP status is thrown as an IOException, so it also ends here: the
                    // dialog closes and a failure toast shows.
                    e.printStackTrace();
                    handler.post(() -> {
                        pd.dismiss();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }.start();
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
