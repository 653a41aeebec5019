// Stand-in for the app server's API (Constant.BASE_URL + Constant.*): login, SMS codes, one-time tokens, STS, projects, tasks, answers, tracks, 整改 and the update feed.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velsalor.newxunchabao_xun.Constant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AppApi {

    /** Module codes as MainActivity names its tabs: 0 上报, 1 整改, 2 核查. */
    private static final String REPORT_MODULE = "0";
    private static final String REFORM_MODULE = "1";
    private static final String VERIFY_MODULE = "2";
    // Track registration paths that gaodeutils.GaoDeTrackUtil posts to (private there).
    private static final String SAVE_TRACK = "/app/report/track/add";
    private static final String SAVE_TRACK_HECHA = "/app/verification/track/add";
    private static final long SMS_CODE_LIFETIME_MS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private interface Endpoint {
        void handle(Req r, JSONObject user) throws IOException;
    }

    private final OssApi oss;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> projects = new ArrayList<>();
    private final List<JSONObject> areas = new ArrayList<>();
    private final List<JSONObject> questionnaires = new ArrayList<>();
    private final List<JSONObject> reforms = new ArrayList<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final List<JSONObject> trackRecords = new ArrayList<>();
    private final JSONObject appUpdate;
    /** login token -> user */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** phone -> {code, time} */
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** unspent one-time token -> phone of the user it was issued to */
    private final Map<String, String> onceTokens = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Set<String> once = new HashSet<>();
    // The path of Constant.APP_UPDATE_URL(S), full URLs there. Only Constant's compile-time constants are used here: loading
    // Constant would fix its BASE_URL before a test sets app.server to this server's port.
    private static final String UPDATE_PATH = "/app/update";
    private long nextId = 10001;

    AppApi(JSONObject seed, OssApi oss) {
        this.oss = oss;
        addAll(users, seed.getJSONArray("users"));
        addAll(projects, seed.getJSONArray("projects"));
        addAll(areas, seed.getJSONArray("areas"));
        addAll(questionnaires, seed.getJSONArray("questionnaires"));
        addAll(reforms, seed.getJSONArray("reforms"));
        addAll(tasks, seed.getJSONArray("tasks"));
        addAll(answers, seed.getJSONArray("answers"));
        appUpdate = seed.getJSONObject("appUpdate");
        if (appUpdate != null) {
            oss.seed(appUpdate.getString("objectKey"), appUpdate.getString("content").getBytes(StandardCharsets.UTF_8),
                    "application/vnd.android.package-archive");
        }

        route(Constant.LOGIN_IN, this::login, false);
        route(Constant.GET_SMS_CODE, this::smsCode, false);
        route(Constant.PHONE_LOGIN, this::phoneLogin, false);
        route(UPDATE_PATH, this::updateFeed, false);
        open.addAll(routes.keySet());
        route(Constant.GET_GENERATE_TOKEN, (r, u) -> r.ok(issueOnceToken(u)), false);
        route(Constant.GET_TEMP_VISIT, this::sts, false);

        route(Constant.GET_PROJECT_LIST, (r, u) -> projectList(r, u, REPORT_MODULE), false);
        route(Constant.GET_ZHENGGAI_PROJECT_LIST, (r, u) -> projectList(r, u, REFORM_MODULE), false);
        route(Constant.GET_PROJECT_LIST_HECHA, (r, u) -> projectList(r, u, VERIFY_MODULE), false);
        route(Constant.GET_REPORT_CONFIG, (r, u) -> config(r, u, "reportConfigOut"), false);
        route(Constant.GET_REPORT_CONFIG_HECHA, (r, u) -> config(r, u, "verificationConfigOut"), false);

        route(Constant.DECRYPT_TOKEN, (r, u) -> decryptToken(r, REPORT_MODULE), false);
        route(Constant.DECRYPT_TOKEN_HECHA, (r, u) -> decryptToken(r, VERIFY_MODULE), false);
        route(Constant.GET_AREA_LIST, this::areaList, false);
        route(Constant.GET_AREA_LIST_HECHA, this::areaList, false);
        route(Constant.RECEIVE_TASK, (r, u) -> receiveTask(r, u, REPORT_MODULE), true);
        route(Constant.RECEIVE_TASK_HECHA, (r, u) -> receiveTask(r, u, VERIFY_MODULE), true);

        route(Constant.GET_MY_TASK_LIST, (r, u) -> taskList(r, u, REPORT_MODULE, "isReport"), false);
        route(Constant.GET_MY_TASK_LIST_HECHA, (r, u) -> taskList(r, u, VERIFY_MODULE, "isVerification"), false);
        route(Constant.GET_REJECTED_NUM, (r, u) -> rejectedCount(r, u, REPORT_MODULE), false);
        route(Constant.GET_REJECTED_NUM_HECHA, (r, u) -> rejectedCount(r, u, VERIFY_MODULE), false);
        route(Constant.GET_ACTIVE_QUERTIONNAIRE, this::activeQuestionnaire, false);
        route(Constant.DELETE_TASK, this::deleteTask, false);

        route(Constant.REPORT, (r, u) -> report(r, u, REPORT_MODULE), true);
        route(Constant.REPORT_HECHA, (r, u) -> report(r, u, VERIFY_MODULE), true);

        route(Constant.GET_REPORTED_LIST, (r, u) -> answerList(r, u, REPORT_MODULE, null), false);
        route(Constant.GET_REPORTED_LIST_hecha, (r, u) -> answerList(r, u, VERIFY_MODULE, null), false);
        route(Constant.REJECTED_TASK_LIST, (r, u) -> answerList(r, u, REPORT_MODULE, "2"), false);
        route(Constant.REJECTED_TASK_LIST_HECHA, (r, u) -> answerList(r, u, VERIFY_MODULE, "2"), false);
        route(Constant.GET_PASS_TASK_LIST, (r, u) -> answerList(r, u, REPORT_MODULE, "1"), false);
        route(Constant.GET_PASS_TASK_LIST_HECHA, (r, u) -> answerList(r, u, VERIFY_MODULE, "1"), false);
        route(Constant.GET_INVALID_TASK_LIST, (r, u) -> answerList(r, u, REPORT_MODULE, "3"), false);
        route(Constant.GET_INVALID_TASK_LIST_HECHA, (r, u) -> answerList(r, u, VERIFY_MODULE, "3"), false);
        route(Constant.DELETED_TASK_LIST, (r, u) -> answerList(r, u, REPORT_MODULE, "deleted"), false);
        route(Constant.DELETED_TASK_LIST_HECHA, (r, u) -> answerList(r, u, VERIFY_MODULE, "deleted"), false);
        route(Constant.GET_ANSWER_INFOS, (r, u) -> answerDetail(r, u, true), false);
        route(Constant.GET_ANSWER_INFOS_HECHA, (r, u) -> answerDetail(r, u, false), false);
        route(Constant.GET_QUESTIONAIRE_INFOS, this::questionnaireVersion, false);
        route(Constant.UPDATE_REPORT_ANSWER, (r, u) -> updateAnswer(r, u, "0"), true);
        route(Constant.UPDATE_REJECT_REPORT_ANSWER, (r, u) -> updateAnswer(r, u, "2"), true);
        route(Constant.UPDATE_REPORT_ANSWER_HECHA, (r, u) -> updateAnswer(r, u, "0"), true);
        route(Constant.UPDATE_REJECT_REPORT_ANSWER_HECHA, (r, u) -> updateAnswer(r, u, "2"), true);

        route(SAVE_TRACK, (r, u) -> saveTrack(r, u, REPORT_MODULE), true);
        route(SAVE_TRACK_HECHA, (r, u) -> saveTrack(r, u, VERIFY_MODULE), true);
        route(Constant.GET_TRACK_LIST, (r, u) -> trackList(r, u, REPORT_MODULE), false);
        route(Constant.GET_TRACK_LIST_HECHA, (r, u) -> trackList(r, u, VERIFY_MODULE), false);

        route(Constant.GET_STATUS_COUNT, this::reformCounts, false);
        route(Constant.GET_ZHENGGAI_DATA_INDEX_LIST, this::reformList, false);
        route(Constant.GET_QUESTIONAIRE_INFO, (r, u) -> reformDetail(r, u, false), false);
        route(Constant.GET_ZHENGGAI_INFO, (r, u) -> reformDetail(r, u, true), false);
        route(Constant.REFORM, this::reform, false);
        route(Constant.REVOKE, this::revoke, false);
    }

    private void route(String path, Endpoint endpoint, boolean needsOnceToken) {
        routes.put(path, endpoint);
        if (needsOnceToken) {
            once.add(path);
        }
    }

    private static void addAll(List<JSONObject> into, JSONArray from) {
        if (from != null) {
            for (int i = 0; i < from.size(); i++) {
                into.add(from.getJSONObject(i));
            }
        }
    }

    synchronized void handle(Req r) throws IOException {
        Endpoint endpoint = routes.get(r.path);
        if (endpoint == null) {
            r.reply(404, "接口不存在: " + r.path, null);
            return;
        }
        JSONObject user = null;
        if (!open.contains(r.path)) {
            String token = r.header("X-Access-Token");
            user = token == null ? null : sessions.get(token);
            if (user == null) {
                r.reply(401, "Token失效，请重新登录", null);
                return;
            }
        }
        if (once.contains(r.path)) {
            String token = r.header("X-Idempotent-Token");
            String owner = token == null ? null : onceTokens.get(token);
            if (owner == null || !owner.equals(user.getString("phone"))) {
                r.fail("请勿重复提交");
                return;
            }
            onceTokens.remove(token);
        }
        endpoint.handle(r, user);
    }

    synchronized String lastSmsCode(String phone) {
        JSONObject sms = smsCodes.get(phone);
        return sms == null ? null : sms.getString("code");
    }

    synchronized List<JSONObject> answers() {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject a : answers) {
            copy.add((JSONObject) a.clone());
        }
        return copy;
    }

    // ---- login, SMS, tokens, STS, update feed

    private void login(Req r, JSONObject none) throws IOException {
        JSONObject body = r.json();
        JSONObject user = find(users, "username", body.getString("username"));
        if (user == null || !user.getString("password").equals(body.getString("password"))) {
            r.fail("用户名或密码错误");
            return;
        }
        r.reply(200, "登录成功", session(user));
    }

    private void smsCode(Req r, JSONObject none) throws IOException {
        JSONObject body = r.json();
        String phone = body.getString("mobile");
        // smsmode "1": a code to register a new phone (RegisteredActivity); otherwise the phone must be a user's.
        boolean register = "1".equals(body.getString("smsmode"));
        if (register && find(users, "phone", phone) != null) {
            r.fail("该手机号已注册");
            return;
        }
        if (!register && find(users, "phone", phone) == null) {
            r.fail("该用户不存在或未绑定手机号");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject sms = new JSONObject();
        sms.put("code", code);
        sms.put("time", System.currentTimeMillis());
        smsCodes.put(phone, sms);
        System.out.println("SMS " + phone + " code " + code);
        r.reply(200, "短信验证码发送成功！", null);
    }

    private void phoneLogin(Req r, JSONObject none) throws IOException {
        JSONObject body = r.json();
        String phone = body.getString("phone");
        JSONObject user = find(users, "phone", phone);
        JSONObject sms = smsCodes.get(phone);
        // With a password the same call registers the phone (RegisteredActivity) or resets its password (ForgetPswActivity).
        String password = body.getString("password");
        if (user == null && password == null) {
            r.fail("该用户不存在或未绑定手机号");
            return;
        }
        if (sms == null || System.currentTimeMillis() - sms.getLongValue("time") > SMS_CODE_LIFETIME_MS
                || !sms.getString("code").equals(body.getString("smsCode"))) {
            r.fail("手机验证码错误");
            return;
        }
        smsCodes.remove(phone);
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", newId());
            user.put("username", phone);
            user.put("phone", phone);
            user.put("realname", phone);
            user.put("avatar", "");
            users.add(user);
        }
        if (password != null) {
            user.put("password", password);
        }
        r.reply(200, "登录成功", session(user));
    }

    private JSONObject session(JSONObject user) {
        String token = randomHex(32);
        sessions.put(token, user);
        JSONObject userInfo = new JSONObject(true);
        userInfo.put("id", user.getString("id"));
        userInfo.put("username", user.getString("username"));
        userInfo.put("realname", user.getString("realname"));
        userInfo.put("phone", user.getString("phone"));
        userInfo.put("avatar", user.getString("avatar"));
        JSONObject result = new JSONObject(true);
        result.put("token", token);
        result.put("userInfo", userInfo);
        return result;
    }

    private String issueOnceToken(JSONObject user) {
        String token = randomHex(16);
        onceTokens.put(token, user.getString("phone"));
        return token;
    }

    private void sts(Req r, JSONObject user) throws IOException {
        JSONObject result = new JSONObject(true);
        result.put("credentials", oss.issueCredentials());
        result.put("bucket", OssApi.BUCKET);
        r.ok(result);
    }

    /** The feed UpdateInfoService reads: a bare {version, description, url}. */
    private void updateFeed(Req r, JSONObject none) throws IOException {
        JSONObject feed = new JSONObject(true);
        if (appUpdate != null) {
            feed.put("version", appUpdate.getString("version"));
            feed.put("description", appUpdate.getString("description"));
            feed.put("url", "http://" + r.header("Host") + "/" + OssApi.BUCKET + "/" + appUpdate.getString("objectKey"));
        }
        r.sendJson(200, feed);
    }

    // ---- projects

    private void projectList(Req r, JSONObject user, String module) throws IOException {
        JSONObject body = r.json();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : projects) {
            if (module.equals(p.getString("type")) && isMember(p, user)
                    && (body.getString("status") == null || body.getString("status").equals(p.getString("status")))) {
                JSONObject rec = new JSONObject(true);
                rec.put("projectId", p.getString("projectId"));
                rec.put("name", p.getString("name"));
                rec.put("no", p.getString("no"));
                rec.put("status", p.getString("status"));
                rec.put("createTime", p.getString("createTime"));
                list.add(rec);
            }
        }
        r.ok(page(list, body.getString("pageNo"), body.getString("pageSize")));
    }

    private void config(Req r, JSONObject user, String configName) throws IOException {
        JSONObject p = find(projects, "projectId", r.query.get("projectId"));
        if (p == null || !isMember(p, user) || p.getJSONObject(configName) == null) {
            r.fail("项目不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        result.put("baseConfigOut", p.getJSONObject("baseConfigOut"));
        result.put(configName, p.getJSONObject(configName));
        r.ok(result);
    }

    // ---- claiming tasks

    private void decryptToken(Req r, String module) throws IOException {
        String token = r.query.get("taskReceiveToken");
        for (JSONObject p : projects) {
            if (!module.equals(p.getString("type"))) {
                continue;
            }
            for (JSONObject sp : subProjects(p)) {
                if (sp.getString("taskReceiveToken").equals(token)) {
                    if (!"1".equals(p.getString("status"))) {
                        r.fail("该项目已下线,请联系项目经理!");
                        return;
                    }
                    JSONObject q = find(questionnaires, "questionnaireId", sp.getString("questionnaireId"));
                    JSONObject result = new JSONObject(true);
                    result.put("projectId", p.getString("projectId"));
                    result.put("projectName", p.getString("name"));
                    result.put("subProjectId", sp.getString("subProjectId"));
                    result.put("subProjectName", sp.getString("name"));
                    result.put("questionnaireId", sp.getString("questionnaireId"));
                    result.put("questionnaireTitle", q == null ? "" : q.getString("title"));
                    r.ok(result);
                    return;
                }
            }
        }
        r.fail("任务令牌无效");
    }

    private void areaList(Req r, JSONObject user) throws IOException {
        JSONObject body = r.json();
        String projectId = body.getString("projectId");
        String code = body.getString("code");
        String parentId = "0";
        if (code != null && !code.isEmpty()) {
            JSONObject parent = area(projectId, "code", code);
            if (parent == null) {
                r.fail("区域不存在");
                return;
            }
            parentId = parent.getString("id");
        }
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject a : areas) {
            if (a.getString("projectId").equals(projectId) && a.getString("parentId").equals(parentId)) {
                JSONObject rec = new JSONObject(true);
                for (String k : new String[]{"id", "parentId", "name", "level", "code", "isLeafNode", "sort"}) {
                    rec.put(k, a.get(k));
                }
                children.add(rec);
            }
        }
        children.sort((x, y) -> Integer.compare(x.getIntValue("sort"), y.getIntValue("sort")));
        r.ok(children);
    }

    private void receiveTask(Req r, JSONObject user, String module) throws IOException {
        JSONObject body = r.json();
        String projectId = body.getString("projectId");
        JSONObject p = find(projects, "projectId", projectId);
        JSONObject sp = p == null ? null : find(subProjects(p), "subProjectId", body.getString("subProjectId"));
        if (p == null || !module.equals(p.getString("type")) || sp == null) {
            r.fail("项目不存在");
            return;
        }
        JSONArray areaIds = body.getJSONArray("areaIdList");
        if (areaIds == null || areaIds.isEmpty()) {
            r.fail("请选择区域");
            return;
        }
        JSONObject cfg = p.getJSONObject(VERIFY_MODULE.equals(module) ? "verificationConfigOut" : "reportConfigOut");
        boolean repeatable = cfg != null && cfg.getIntValue("isAreaRepeatable") == 1;
        List<JSONObject> picked = new ArrayList<>();
        for (int i = 0; i < areaIds.size(); i++) {
            JSONObject a = area(projectId, "id", areaIds.getString(i));
            if (a == null || a.getIntValue("isLeafNode") != 1) {
                r.fail("区域不存在或不是末级区域");
                return;
            }
            for (JSONObject t : tasks) {
                if (t.getString("projectId").equals(projectId) && t.getString("areaId").equals(a.getString("id"))
                        && "0".equals(t.getString("isDelete"))
                        && (!repeatable || t.getString("userId").equals(user.getString("id")))) {
                    r.fail(a.getString("name") + "已被领取");
                    return;
                }
            }
            picked.add(a);
        }
        JSONObject q = find(questionnaires, "questionnaireId", sp.getString("questionnaireId"));
        for (JSONObject a : picked) {
            JSONObject t = new JSONObject(true);
            t.put("id", newId());
            t.put("module", module);
            t.put("name", sp.getString("name"));
            t.put("projectId", projectId);
            t.put("spId", sp.getString("subProjectId"));
            t.put("questionnaireId", sp.getString("questionnaireId"));
            t.put("questionnaireTitle", q == null ? "" : q.getString("title"));
            t.put("userId", user.getString("id"));
            t.put("areaId", a.getString("id"));
            t.put("areaCode", a.getString("code"));
            t.put("areaName", areaPath(a));
            t.put("areaDescription", a.getString("description"));
            t.put("type", module);
            t.put("receiveType", "1");
            t.put("isReport", "0");
            t.put("isDelete", "0");
            t.put("createTime", now());
            tasks.add(t);
        }
        if (!isMember(p, user)) {
            p.getJSONArray("members").add(user.getString("phone"));
        }
        r.reply(200, "领取成功", null);
    }

    // ---- my tasks

    private void taskList(Req r, JSONObject user, String module, String reportedField) throws IOException {
        JSONObject body = r.json();
        String isDelete = body.getString("isDelete") == null ? "0" : body.getString("isDelete");
        String reported = body.getString(reportedField);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tasks) {
            if (module.equals(t.getString("module")) && t.getString("userId").equals(user.getString("id"))
                    && t.getString("projectId").equals(body.getString("projectId"))
                    && isDelete.equals(t.getString("isDelete"))
                    && (reported == null || reported.equals(t.getString("isReport")))) {
                JSONObject rec = (JSONObject) t.clone();
                rec.put("isVerification", t.getString("isReport"));
                list.add(0, rec);
            }
        }
        r.ok(page(list, body.getString("pageNo"), body.getString("pageSize")));
    }

    private void rejectedCount(Req r, JSONObject user, String module) throws IOException {
        int n = 0;
        for (JSONObject a : answers) {
            if (module.equals(a.getString("module")) && a.getString("userId").equals(user.getString("id"))
                    && a.getString("projectId").equals(r.query.get("projectId")) && "2".equals(a.getString("currentStatus"))) {
                n++;
            }
        }
        r.ok(n);
    }

    private void activeQuestionnaire(Req r, JSONObject user) throws IOException {
        JSONObject t = ownTask(user, r.query.get("taskId"));
        JSONObject q = t == null ? null : find(questionnaires, "questionnaireId", t.getString("questionnaireId"));
        if (q == null || !t.getString("projectId").equals(r.query.get("projectId"))) {
            r.fail("任务不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        result.put("questionnaireId", q.getString("questionnaireId"));
        result.put("queVersionId", q.getString("queVersionId"));
        result.put("title", q.getString("title"));
        result.put("queJson", JSON.toJSONString(q.get("queJson")));
        result.put("ignoreDataIndexIdList", q.getJSONArray("ignoreDataIndexIdList"));
        r.ok(result);
    }

    private void deleteTask(Req r, JSONObject user) throws IOException {
        JSONObject t = ownTask(user, r.query.get("taskId"));
        if (t == null || !t.getString("projectId").equals(r.query.get("projectId")) || "1".equals(t.getString("isDelete"))) {
            r.fail("任务不存在");
            return;
        }
        t.put("isDelete", "1");
        r.reply(200, "删除成功", null);
    }

    // ---- answers

    private void report(Req r, JSONObject user, String module) throws IOException {
        JSONObject body = r.json();
        JSONObject t = ownTask(user, body.getString("taskId"));
        if (t != null && !module.equals(t.getString("module"))) {
            r.fail(VERIFY_MODULE.equals(module) ? "该任务不是核查任务" : "该任务不是上报任务");
            return;
        }
        if (t == null || "1".equals(t.getString("isDelete"))) {
            r.fail("任务不存在或已删除");
            return;
        }
        JSONObject p = find(projects, "projectId", t.getString("projectId"));
        JSONObject base = p.getJSONObject("baseConfigOut");
        if (!"1".equals(base.getString("status"))) {
            r.fail("该项目已下线,请联系项目经理!");
            return;
        }
        if (body.containsKey("onlineVersion") && body.getIntValue("onlineVersion") != base.getIntValue("onlineVersion")) {
            r.fail("项目配置已更新,请重新进入项目后上报");
            return;
        }
        for (JSONObject a : answers) {
            if (a.getString("taskId").equals(t.getString("id")) && a.getString("userId").equals(user.getString("id"))
                    && equal(a.get("signInTime"), body.get("signInTime")) && equal(a.get("signOutTime"), body.get("signOutTime"))
                    && equal(a.get("answerJson"), body.get("answerJson"))) {
                r.reply(13015, "任务已上报，不可再次上报", null);
                return;
            }
        }
        JSONObject a = new JSONObject(true);
        a.putAll(body);
        String id = newId();
        a.put("id", id);
        a.put("ansCode", "ANS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        a.put("module", t.getString("module"));
        a.put("projectId", t.getString("projectId"));
        a.put("subProjectId", t.getString("spId"));
        a.put("taskId", t.getString("id"));
        a.put("userId", user.getString("id"));
        a.put("operateId", user.getString("id"));
        a.put("userName", user.getString("realname"));
        a.put("areaId", t.getString("areaId"));
        a.put("areaCode", t.getString("areaCode"));
        a.put("areaName", t.getString("areaName"));
        a.put("areaDescription", t.getString("areaDescription"));
        a.put("currentStatus", "0");
        a.put("currentApprovalAdvice", "");
        a.put("operateIsDeleted", 0);
        a.put("createTime", now());
        answers.add(a);
        t.put("isReport", "1");
        r.reply(200, "上报成功", null);
    }

    private void answerList(Req r, JSONObject user, String module, String status) throws IOException {
        JSONObject body = r.json();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : answers) {
            if (!module.equals(a.getString("module")) || !a.getString("userId").equals(user.getString("id"))
                    || !a.getString("projectId").equals(body.getString("projectId"))) {
                continue;
            }
            JSONObject t = find(tasks, "id", a.getString("taskId"));
            boolean taskDeleted = t != null && "1".equals(t.getString("isDelete"));
            boolean keep;
            if (status == null && body.containsKey("taskId")) {
                keep = a.getString("taskId").equals(body.getString("taskId"));
            } else if (status == null) {
                keep = equal(a.get("areaId"), body.get("areaId")) && equal(a.get("questionnaireId"), body.get("questionnaireId"));
            } else if ("deleted".equals(status)) {
                keep = taskDeleted;
            } else {
                keep = status.equals(a.getString("currentStatus")) && !taskDeleted;
            }
            if (keep) {
                JSONObject rec = new JSONObject(true);
                for (String k : new String[]{"id", "taskId", "currentStatus", "currentApprovalAdvice", "operateId", "userName",
                        "queVersionId", "terminalType", "createTime", "areaName", "signInLocation", "signOutLocation"}) {
                    rec.put(k, a.get(k));
                }
                rec.put("operateIsDeleted", taskDeleted ? 1 : 0);
                list.add(0, rec);
            }
        }
        r.ok(page(list, body.getString("pageNo"), body.getString("pageSize")));
    }

    private void answerDetail(Req r, JSONObject user, boolean withQueJson) throws IOException {
        JSONObject a = find(answers, "id", r.query.get("answerBaseId"));
        if (a == null || !a.getString("userId").equals(user.getString("id"))) {
            r.fail("记录不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        for (String k : new String[]{"id", "taskId", "queVersionId", "ansCode", "terminalType", "userName", "answerJson",
                "areaId", "areaCode", "areaName", "signInCoordinate", "signInLocation", "signInPhoto", "signInDescription",
                "signOutCoordinate", "signOutLocation", "signOutPhoto", "signOutDescription", "recordAudio", "answerTime",
                "createTime", "currentApprovalAdvice", "areaDescription"}) {
            result.put(k, a.get(k));
        }
        result.put("signInTime", dateText(a.get("signInTime")));
        result.put("signOutTime", dateText(a.get("signOutTime")));
        if (withQueJson) {
            JSONObject q = find(questionnaires, "queVersionId", a.getString("queVersionId"));
            result.put("queJson", q == null ? null : JSON.toJSONString(q.get("queJson")));
        }
        r.ok(result);
    }

    private void questionnaireVersion(Req r, JSONObject user) throws IOException {
        JSONObject q = find(questionnaires, "queVersionId", r.query.get("queVersionId"));
        if (q == null) {
            r.fail("问卷不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        result.put("questionnaireId", q.getString("questionnaireId"));
        result.put("queVersionId", q.getString("queVersionId"));
        result.put("title", q.getString("title"));
        result.put("queJson", JSON.toJSONString(q.get("queJson")));
        r.ok(result);
    }

    /** Edits an answer in the given status; a rejected answer goes back to review ("0"). */
    private void updateAnswer(Req r, JSONObject user, String fromStatus) throws IOException {
        JSONObject body = r.json();
        JSONObject a = find(answers, "id", body.getString("id"));
        if (a == null || !a.getString("userId").equals(user.getString("id")) || !a.getString("ansCode").equals(body.getString("ansCode"))) {
            r.fail("记录不存在");
            return;
        }
        if (!fromStatus.equals(a.getString("currentStatus"))) {
            r.fail("当前状态不可修改");
            return;
        }
        JSONObject p = find(projects, "projectId", a.getString("projectId"));
        JSONObject cfg = p.getJSONObject(VERIFY_MODULE.equals(a.getString("module")) ? "verificationConfigOut" : "reportConfigOut");
        if ("0".equals(fromStatus) && (cfg == null || cfg.getIntValue("isAnswerModify") != 1)) {
            r.fail("该项目不允许修改已提交的问卷");
            return;
        }
        for (String k : new String[]{"answerJson", "answerTime", "recordAudio", "signInDescription", "signInPhoto", "signOutPhoto",
                "signOutDescription"}) {
            if (body.containsKey(k)) {
                a.put(k, body.get(k));
            }
        }
        a.put("currentStatus", "0");
        a.put("updateTime", now());
        r.reply(200, "修改成功", null);
    }

    // ---- tracks

    private void saveTrack(Req r, JSONObject user, String module) throws IOException {
        JSONObject body = r.json();
        if (body.getString("trId") == null || body.getString("tid") == null) {
            r.fail("轨迹信息不完整");
            return;
        }
        JSONObject rec = new JSONObject(true);
        rec.putAll(body);
        rec.put("id", newId());
        rec.put("module", module);
        rec.put("userId", user.getString("id"));
        rec.put("createTime", now());
        trackRecords.add(rec);
        r.reply(200, "上传成功", null);
    }

    private void trackList(Req r, JSONObject user, String module) throws IOException {
        JSONObject body = r.json();
        String month = body.getString("selectDate");
        String prefix = month == null ? null : month.replace("年", "-").replace("月", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trackRecords) {
            if (module.equals(t.getString("module")) && t.getString("userId").equals(user.getString("id"))
                    && equal(t.getString("projectId"), body.getString("projectId"))
                    && (body.getString("taskId") == null || body.getString("taskId").equals(t.getString("taskId")))
                    && (prefix == null || String.valueOf(t.getString("startTime")).startsWith(prefix))) {
                JSONObject rec = new JSONObject(true);
                for (String k : new String[]{"id", "key", "trId", "tid", "sid", "startTime", "endTime", "intervalTime",
                        "startPlace", "endPlace", "distance", "taskId", "projectId"}) {
                    rec.put(k, t.get(k));
                }
                list.add(0, rec);
            }
        }
        r.ok(page(list, body.getString("pageNo"), body.getString("pageSize")));
    }

    // ---- 整改

    private void reformCounts(Req r, JSONObject user) throws IOException {
        JSONObject body = r.json();
        JSONObject p = find(projects, "projectId", body.getString("projectId"));
        if (p == null || !isMember(p, user)) {
            r.fail("项目不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        JSONArray statuses = body.getJSONArray("statusList");
        for (int i = 0; statuses != null && i < statuses.size(); i++) {
            int status = statuses.getIntValue(i);
            int n = 0;
            for (JSONObject f : reforms) {
                if (f.getString("projectId").equals(p.getString("projectId")) && f.getIntValue("status") == status) {
                    n++;
                }
            }
            result.put(String.valueOf(status), n);
        }
        r.ok(result);
    }

    private void reformList(Req r, JSONObject user) throws IOException {
        JSONObject body = r.json();
        JSONObject p = find(projects, "projectId", body.getString("projectId"));
        if (p == null || !isMember(p, user)) {
            r.fail("项目不存在");
            return;
        }
        JSONArray statuses = body.getJSONArray("statusList");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : reforms) {
            if (f.getString("projectId").equals(p.getString("projectId")) && statuses != null && statuses.contains(f.getIntValue("status"))) {
                JSONObject rec = new JSONObject(true);
                for (String k : new String[]{"id", "departmentId", "departmentName", "answerBaseId", "dataIndexName", "dataIndexId",
                        "createTime", "currentAuditAdvice", "reformCreateTime", "status"}) {
                    rec.put(k, f.get(k));
                }
                list.add(rec);
            }
        }
        r.ok(page(list, body.getString("pageNo"), body.getString("pageSize")));
    }

    /** GET_QUESTIONAIRE_INFO finds the case by its answer and data index, GET_ZHENGGAI_INFO by id. */
    private void reformDetail(Req r, JSONObject user, boolean byId) throws IOException {
        JSONObject body = r.json();
        JSONObject found = null;
        for (JSONObject f : reforms) {
            boolean match = byId ? f.getString("id").equals(body.getString("id"))
                    : f.getString("answerBaseId").equals(body.getString("answerBaseId")) && f.getString("dataIndexId").equals(body.getString("dataIndexId"));
            if (match && f.getString("projectId").equals(body.getString("projectId"))) {
                found = f;
            }
        }
        JSONObject p = found == null ? null : find(projects, "projectId", found.getString("projectId"));
        if (p == null || !isMember(p, user)) {
            r.fail("整改记录不存在");
            return;
        }
        JSONObject result = new JSONObject(true);
        result.put("questionJson", JSON.toJSONString(found.get("questionJson")));
        result.put("answerJson", JSON.toJSONString(found.get("answerJson")));
        if (byId) {
            result.put("reformExplain", found.getString("reformExplain"));
            result.put("reformResult", found.get("reformResult"));
            result.put("reformFileList", found.getJSONArray("reformFileList") == null ? new JSONArray() : found.getJSONArray("reformFileList"));
        }
        r.ok(result);
    }

    private void reform(Req r, JSONObject user) throws IOException {
        JSONObject body = r.json();
        JSONObject f = ownReform(user, body);
        if (f == null) {
            r.fail("整改记录不存在");
            return;
        }
        // 待整改 0, and 修改 of 待审核 1, 审核驳回 4 and 已撤销 5; not while 审核中 2 or after 审核通过 3.
        int status = f.getIntValue("status");
        if (status == 2 || status == 3) {
            r.fail("当前状态不可整改");
            return;
        }
        f.put("reformExplain", body.getString("reformExplain"));
        f.put("reformResult", body.getIntValue("reformResult"));
        f.put("reformFileList", body.getJSONArray("reformFileList"));
        f.put("reformCreateTime", now());
        f.put("reformUserId", user.getString("id"));
        f.put("status", 1);
        r.reply(200, "提交成功", null);
    }

    private void revoke(Req r, JSONObject user) throws IOException {
        JSONObject body = r.json();
        JSONObject f = ownReform(user, body);
        if (f == null || f.getIntValue("status") != 1) {
            r.fail("当前状态不可撤销");
            return;
        }
        // The app lists revoked rectifications under 已撤销 (status 5), still to view and modify.
        f.put("status", 5);
        r.reply(200, "撤销成功", null);
    }

    private JSONObject ownReform(JSONObject user, JSONObject body) {
        JSONObject f = find(reforms, "id", body.getString("id"));
        JSONObject p = f == null ? null : find(projects, "projectId", f.getString("projectId"));
        if (p == null || !isMember(p, user) || !f.getString("projectId").equals(body.getString("projectId"))) {
            return null;
        }
        return f;
    }

    // ---- helpers

    private JSONObject ownTask(JSONObject user, String taskId) {
        JSONObject t = find(tasks, "id", taskId);
        return t != null && t.getString("userId").equals(user.getString("id")) ? t : null;
    }

    private static List<JSONObject> subProjects(JSONObject p) {
        List<JSONObject> list = new ArrayList<>();
        addAll(list, p.getJSONArray("subProjects"));
        return list;
    }

    private static boolean isMember(JSONObject project, JSONObject user) {
        JSONArray members = project.getJSONArray("members");
        return members != null && members.contains(user.getString("phone"));
    }

    private JSONObject area(String projectId, String field, String value) {
        for (JSONObject a : areas) {
            if (a.getString("projectId").equals(projectId) && a.getString(field).equals(value)) {
                return a;
            }
        }
        return null;
    }

    /** "东城区>东华门街道": the names from the root down. */
    private String areaPath(JSONObject a) {
        String path = a.getString("name");
        JSONObject parent = area(a.getString("projectId"), "id", a.getString("parentId"));
        while (parent != null) {
            path = parent.getString("name") + ">" + path;
            parent = area(parent.getString("projectId"), "id", parent.getString("parentId"));
        }
        return path;
    }

    private static JSONObject find(List<JSONObject> list, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JSONObject o : list) {
            if (value.equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    /** A MyBatis-Plus page: {records, total, size, current, pages}. */
    private static JSONObject page(List<JSONObject> all, String pageNo, String pageSize) {
        int current = parse(pageNo, 1);
        int size = parse(pageSize, 10);
        int from = Math.min((current - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        JSONObject page = new JSONObject(true);
        page.put("records", new ArrayList<>(all.subList(from, to)));
        page.put("total", all.size());
        page.put("size", size);
        page.put("current", current);
        page.put("pages", (all.size() + size - 1) / size);
        return page;
    }

    private static int parse(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Dates arrive as epoch milliseconds (fastjson's Date form); detail replies carry them as text. */
    private static String dateText(Object value) {
        if (value instanceof Number) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) value).longValue()));
        }
        return value == null ? null : value.toString();
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
