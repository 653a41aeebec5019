// Stand-in for the AMap track service (猎鹰): terminals, traces, point upload and track search, with its {errcode, errmsg, data} replies.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TrackApi {

    static final String TERMINAL_LIST = "/track/terminal/list";
    static final String TERMINAL_ADD = "/track/terminal/add";
    static final String TRACE_ADD = "/track/trace/add";
    static final String POINT_UPLOAD = "/track/point/upload";
    // The path of Constant.SEARCH_TRACK, a full URL there; Constant is not loaded here, so that a test can still set
    // app.server after starting this server.
    static final String TRSEARCH = "/track/terminal/trsearch";

    private static class Trace {
        String trid;
        String sid;
        String tid;
        final List<JSONObject> points = new ArrayList<>();
    }

    /** sid + "/" + terminal name -> terminal {tid, name, createtime}. */
    private final Map<String, JSONObject> terminals = new LinkedHashMap<>();
    private final Map<String, Trace> traces = new LinkedHashMap<>();
    private long nextTid = 100000001L;
    private long nextTrid = 1;

    boolean owns(String path) {
        return path.startsWith("/track/");
    }

    void handle(Req r) throws IOException {
        Map<String, String> p = r.form();
        // Any non-empty key and sid pass here, whereas the AMap service checks the key against the
        // account that owns the service.
        if (isEmpty(p.get("key")) || isEmpty(p.get("sid"))) {
            reply(r, 20000, "INVALID_PARAMS", null);
            return;
        }
        switch (r.path) {
            case TERMINAL_LIST:
                terminalList(r, p);
                break;
            case TERMINAL_ADD:
                terminalAdd(r, p);
                break;
            case TRACE_ADD:
                traceAdd(r, p);
                break;
            case POINT_UPLOAD:
                pointUpload(r, p);
                break;
            case TRSEARCH:
                trsearch(r, p);
                break;
            default:
                reply(r, 20003, "UNKNOWN_ERROR", null);
        }
    }

    private void terminalList(Req r, Map<String, String> p) throws IOException {
        JSONArray results = new JSONArray();
        synchronized (this) {
            for (Map.Entry<String, JSONObject> e : terminals.entrySet()) {
                JSONObject t = e.getValue();
                boolean sameService = e.getKey().startsWith(p.get("sid") + "/");
                if (sameService && (isEmpty(p.get("name")) || p.get("name").equals(t.getString("name")))
                        && (isEmpty(p.get("tid")) || p.get("tid").equals(t.getString("tid")))) {
                    results.add(t);
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("count", results.size());
        data.put("results", results);
        reply(r, 10000, "OK", data);
    }

    private void terminalAdd(Req r, Map<String, String> p) throws IOException {
        String name = p.get("name");
        if (isEmpty(name)) {
            reply(r, 20000, "INVALID_PARAMS", null);
            return;
        }
        JSONObject t;
        synchronized (this) {
            String k = p.get("sid") + "/" + name;
            if (terminals.containsKey(k)) {
                t = null;
            } else {
                t = new JSONObject(true);
                t.put("tid", String.valueOf(nextTid++));
                t.put("name", name);
                t.put("desc", p.get("desc"));
                t.put("createtime", System.currentTimeMillis());
                t.put("locatetime", 0);
                terminals.put(k, t);
            }
        }
        if (t == null) {
            reply(r, 20009, "TERMINAL_ALREADY_EXISTS", null);
            return;
        }
        JSONObject data = new JSONObject(true);
        data.put("name", name);
        data.put("tid", t.getString("tid"));
        data.put("sid", p.get("sid"));
        reply(r, 10000, "OK", data);
    }

    private void traceAdd(Req r, Map<String, String> p) throws IOException {
        Trace trace;
        synchronized (this) {
            if (!terminalExists(p.get("sid"), p.get("tid"))) {
                trace = null;
            } else {
                trace = new Trace();
                trace.trid = String.valueOf(nextTrid++);
                trace.sid = p.get("sid");
                trace.tid = p.get("tid");
                traces.put(trace.trid, trace);
            }
        }
        if (trace == null) {
            reply(r, 20050, "TERMINAL_NOT_EXIST", null);
            return;
        }
        JSONObject data = new JSONObject(true);
        data.put("trid", trace.trid);
        data.put("trname", p.get("trname"));
        reply(r, 10000, "OK", data);
    }

    private void pointUpload(Req r, Map<String, String> p) throws IOException {
        JSONArray points;
        try {
            points = JSON.parseArray(p.get("points"));
        } catch (JSONException e) {
            points = null;
        }
        if (points == null || points.isEmpty()) {
            reply(r, 20000, "INVALID_PARAMS", null);
            return;
        }
        JSONArray errorPoints = new JSONArray();
        synchronized (this) {
            Trace trace = traces.get(p.get("trid"));
            if (trace == null || !trace.tid.equals(p.get("tid")) || !trace.sid.equals(p.get("sid"))) {
                reply(r, 20051, "TRACE_NOT_EXIST", null);
                return;
            }
            for (int i = 0; i < points.size(); i++) {
                JSONObject point = points.getJSONObject(i);
                if (lngLat(point.getString("location")) == null || point.getLong("locatetime") == null) {
                    errorPoints.add(point);
                } else {
                    trace.points.add(point);
                }
            }
            trace.points.sort((a, b) -> Long.compare(a.getLongValue("locatetime"), b.getLongValue("locatetime")));
            for (JSONObject t : terminals.values()) {
                if (t.getString("tid").equals(trace.tid) && !trace.points.isEmpty()) {
                    t.put("locatetime", trace.points.get(trace.points.size() - 1).getLongValue("locatetime"));
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("errorpoints", errorPoints);
        reply(r, 10000, "OK", data);
    }

    private void trsearch(Req r, Map<String, String> p) throws IOException {
        // Only tid, trid, page and pagesize shape the result. The AMap service's starttime,
        // endtime and correction parameters are not read, so every trace of the terminal is
        // returned as uploaded, without a time window or track correction.
        int page = parse(p.get("page"), 1);
        int pageSize = parse(p.get("pagesize"), 20);
        JSONArray tracks = new JSONArray();
        synchronized (this) {
            if (!terminalExists(p.get("sid"), p.get("tid"))) {
                reply(r, 20050, "TERMINAL_NOT_EXIST", null);
                return;
            }
            for (Trace trace : traces.values()) {
                if (!trace.tid.equals(p.get("tid")) || (!isEmpty(p.get("trid")) && !trace.trid.equals(p.get("trid")))) {
                    continue;
                }
                JSONObject track = new JSONObject(true);
                track.put("trid", trace.trid);
                track.put("counts", trace.points.size());
                track.put("distance", Math.round(distance(trace.points)));
                if (!trace.points.isEmpty()) {
                    JSONObject first = trace.points.get(0);
                    JSONObject last = trace.points.get(trace.points.size() - 1);
                    track.put("time", last.getLongValue("locatetime") - first.getLongValue("locatetime"));
                    track.put("startPoint", first);
                    track.put("endPoint", last);
                }
                int from = Math.min((page - 1) * pageSize, trace.points.size());
                int to = Math.min(from + pageSize, trace.points.size());
                track.put("points", new JSONArray(new ArrayList<Object>(trace.points.subList(from, to))));
                tracks.add(track);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("counts", tracks.size());
        data.put("tracks", tracks);
        reply(r, 10000, "OK", data);
    }

    private boolean terminalExists(String sid, String tid) {
        for (Map.Entry<String, JSONObject> e : terminals.entrySet()) {
            if (e.getKey().startsWith(sid + "/") && e.getValue().getString("tid").equals(tid)) {
                return true;
            }
        }
        return false;
    }

    private static double distance(List<JSONObject> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] a = lngLat(points.get(i - 1).getString("location"));
            double[] b = lngLat(points.get(i).getString("location"));
            double dLat = Math.toRadians(b[1] - a[1]);
            double dLng = Math.toRadians(b[0] - a[0]);
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            sum += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }

    /** "lng,lat" as {lng, lat}, or null. */
    private static double[] lngLat(String location) {
        if (location == null) {
            return null;
        }
        String[] parts = location.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parse(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void reply(Req r, int errcode, String errmsg, Object data) throws IOException {
        JSONObject body = new JSONObject(true);
        body.put("data", data);
        body.put("errcode", errcode);
        body.put("errdetail", null);
        body.put("errmsg", errmsg);
        r.sendJson(200, body);
    }
}
