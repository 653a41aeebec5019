/*
 * All requests share one OkHttpClient with 15 s connect and 30 s read and write timeouts. Each
 * public method builds a JSON, form or GET Request, chooses its headers and passes it to enqueue,
 * which forwards OkHttp's callback to the caller's MyNetCall. The login token is read from
 * SharePreferenceUtils as each request is built, so a token saved after login applies to the next
 * call. The post methods whose names end in 2 also send a one-time token in X-Idempotent-Token.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp wrapper. Every call is asynchronous and answers through MyNetCall on an OkHttp thread.
 * type 1 sends the login token as X-Access-Token, type 2 (login, SMS, outside services) sends none.
 */
public class NetUtils {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    //登录token
    private static final String HEADER_ACCESS_TOKEN = "X-Access-Token";
    //幂等token（GET_GENERATE_TOKEN 取得，一次有效）
    private static final String HEADER_IDEMPOTENT_TOKEN = "X-Idempotent-Token";

    private static NetUtils instance;
    private final OkHttpClient client;

    private NetUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Built lazily and synchronized, so the client and its connection pool are created once.
     */
    public static synchronized NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * JSON post.
     */
    public void post(int type, Context context, String url, String json, MyNetCall myNetCall) throws IOException {
        // The JSON is encoded as UTF-8, following the charset in JSON_TYPE.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json));
        // Any type other than 1 sends no login header.
        if (type == 1) {
            addAccessToken(builder, context);
        }
        enqueue(builder.build(), myNetCall);
    }

    /**
     * JSON post with the login token and a one-time token from GET_GENERATE_TOKEN.
     */
    public void post2(Context context, String token, String url, String json, MyNetCall myNetCall) throws IOException {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json));
        addAccessToken(builder, context);
        // header() replaces any earlier value of the same name, so exactly this token is sent.
        builder.header(HEADER_IDEMPOTENT_TOKEN, token);
        enqueue(builder.build(), myNetCall);
    }

    /**
     * GET; parameters are already in the url.
     */
    public void getDataAsynFromNet(Context context, String url, MyNetCall myNetCall) {
        Request.Builder builder = new Request.Builder().url(url).get();
        // GET always carries the login token, unlike the posts, where type decides.
        addAccessToken(builder, context);
        enqueue(builder.build(), myNetCall);
    }

    /**
     * Form post.
     */
    public void postDataAsynToNet(int type, Context context, String url, Map<String, String> params, MyNetCall myNetCall) {
        Request.Builder builder = new Request.Builder().url(url).post(formBody(params));
        if (type == 1) {
            addAccessToken(builder, context);
        }
        enqueue(builder.build(), myNetCall);
    }

    /**
     * Form post with a one-time token.
     */
    public void postDataAsynToNet2(int type, String token, Context context, String url, Map<String, String> params, MyNetCall myNetCall) {
        Request.Builder builder = new Request.Builder().url(url).post(formBody(params));
        if (type == 1) {
            addAccessToken(builder, context);
        }
        builder.header(HEADER_IDEMPOTENT_TOKEN, token);
        enqueue(builder.build(), myNetCall);
    }

    private RequestBody formBody(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        // Each map entry becomes one url-encoded form field, and an empty map gives an empty body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return form.build();
    }

    private void addAccessToken(Request.Builder builder, Context context) {
        String token = SharePreferenceUtils.getInstance(context).getToken();
        // An empty token, or one stored as the text "null", adds no header, so requests made
        // before login go out without one.
        if (!PWUtils.isEmpty(token)) {
            builder.header(HEADER_ACCESS_TOKEN, token);
        }
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors, timeouts and cancellation; HTTP error codes such as
                // 404 still arrive in success.
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is passed on unread, so success has to read or close its body.
                myNetCall.success(call, response);
            }
        });
    }

    /**
     * success may throw IOException from reading the body.
     */
    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
