// Stand-in for the servlet layer of the app's server: one HTTP exchange with its query, body and reply.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {

    final HttpExchange ex;
    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    private byte[] body;

    Req(HttpExchange ex) {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), query);
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // When a name repeats, the later value replaces the earlier one. A servlet's
            // getParameter returns the first value instead.
            into.put(decode(name), decode(value));
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** A JSON body as an object; an empty body reads as {}. */
    JSONObject json() throws IOException {
        String text = bodyText().trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    /** Form fields of a form-encoded POST, together with the query. */
    Map<String, String> form() throws IOException {
        Map<String, String> all = new LinkedHashMap<>(query);
        // Any POST body is parsed as form fields whatever its Content-Type, and body values
        // replace query values of the same name. A servlet container reads body parameters only
        // for application/x-www-form-urlencoded.
        if ("POST".equals(method)) {
            parseForm(bodyText(), all);
        }
        return all;
    }

    /**
     * Sets a response header with its name spelled exactly as given. The JDK server rewrites names to
     * "Etag" / "X-oss-..."; the OSS SDK looks them up case-sensitively ("ETag", "x-oss-request-id").
     */
    @SuppressWarnings("unchecked")
    void rawHeader(String name, String value) {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            long offset = unsafe.objectFieldOffset(com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(ex.getResponseHeaders(), offset);
            List<String> values = new ArrayList<>();
            values.add(value);
            map.put(name, values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            rawHeader("Content-Type", contentType);
        }
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    void sendJson(int status, Object value) throws IOException {
        send(status, "application/json;charset=UTF-8",
                JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** The app server's envelope {code, message, result}. */
    void reply(int code, String message, Object result) throws IOException {
        JSONObject env = new JSONObject(true);
        env.put("success", code == 200);
        env.put("code", code);
        env.put("message", message);
        env.put("result", result);
        env.put("timestamp", System.currentTimeMillis());
        sendJson(code == 401 ? 401 : 200, env);
    }

    void ok(Object result) throws IOException {
        reply(200, "操作成功！", result);
    }

    void fail(String message) throws IOException {
        reply(500, message, null);
    }
}
