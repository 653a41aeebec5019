package com.velsalor.newxunchabao_xun.jsandandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireChildEntity;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * window.android of assets/index.html. The page calls these methods from the WebView's bridge
 * thread; anything that touches the screen goes to the host through its handler
 * (5 问卷完成, 345 选择照片, 456 录音).
 */
public class JsJavaBridge {

    private final Activity activity;
    private final Context context;
    private final Handler handler;

    public JsJavaBridge(Activity activity, Context context, WebView webView, Handler handler) {
        this.activity = activity;
        this.context = context;
        this.handler = handler;
    }

    /** The text as it may stand between single quotes in a script; null gives "null". */
    public static String escapeJs(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Hands a page outside the app's assets to the browser, so it never runs with this bridge; true when it did. */
    public static boolean openOutside(Context context, String url) {
        if (url != null && url.startsWith("file:///android_asset/")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * One question changed. id is the id given to initSurvey, value is JSON.stringify(answer);
     * an empty value ("", "null") removes the answer.
     */
    @JavascriptInterface
    public void saveAnswer(String id, String name, String questionType, String value) {
        LogUtil.i("saveAnswer " + name + " " + questionType + " " + value);
        Object answer = TextUtils.isEmpty(value) ? null : JSON.parse(value);
        // 修改已上报的答案时，答案写入ReportItemUpdate，提交时从这里读取
        Serializable extra = activity.getIntent().getSerializableExtra("reportItemUpdate");
        if (extra instanceof ReportItemUpdate) {
            saveReportItemAnswer((ReportItemUpdate) extra, name, answer);
            return;
        }
        saveChildEntity(id, name, questionType, answer);
        // 草稿答案缓存，重新打开问卷时initSurvey的answerData从这里读取
        JSONObject cache = MyApp.acache.getAsJSONObject(id);
        Map<String, Object> answerData = parseMap(cache == null ? null : cache.optString("answerData"));
        putAnswer(answerData, name, answer);
        try {
            JSONObject newCache = new JSONObject();
            newCache.put("answerData", JSON.toJSONString(answerData));
            MyApp.acache.put(id, newCache);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A photo question asks for pictures; picCount is how many it already holds (at most 9).
     */
    @JavascriptInterface
    public void takePhoto(String questionName, int picCount) {
        SharePreferenceUtils.getInstance(context).settempH5questionName(questionName);
        SharePreferenceUtils.getInstance(context).settempH5picCount(picCount);
        handler.sendEmptyMessage(345);
    }

    /**
     * An audio question asks for a recording; the host answers with stopRecording(path, questionName).
     */
    @JavascriptInterface
    public void recordAudio(String questionName) {
        SharePreferenceUtils.getInstance(context).settempH5questionName(questionName);
        handler.sendEmptyMessage(456);
    }

    /**
     * The questionnaire is finished; the host opens its sign-out / submit popup.
     */
    @JavascriptInterface
    public void complete() {
        handler.sendEmptyMessage(5);
    }

    // 每道题一行，parentId为问卷记录id；提交时按题型还原answerJson
    private void saveChildEntity(String id, String name, String questionType, Object answer) {
        try {
            QuestionnaireChildEntity entity = MyApp.dbUtils.findFirst(Selector.from(QuestionnaireChildEntity.class)
                    .where("parentId", "=", id)
                    .and("name", "=", name));
            if (answer == null) {
                if (entity != null) {
                    MyApp.dbUtils.delete(entity);
                }
                return;
            }
            // 字符串原样保存，数组、对象、数字、布尔保存为JSON文本
            String text = answer instanceof String ? (String) answer : JSON.toJSONString(answer);
            if (entity == null) {
                entity = new QuestionnaireChildEntity();
                entity.setParentId(id);
                entity.setName(name);
                entity.setQuestionType(questionType);
                entity.setAnswer(text);
                MyApp.dbUtils.save(entity);
            } else {
                entity.setQuestionType(questionType);
                entity.setAnswer(text);
                MyApp.dbUtils.update(entity, "questionType", "answer");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void saveReportItemAnswer(ReportItemUpdate reportItemUpdate, String name, Object answer) {
        try {
            ReportItemUpdate saved = MyApp.dbUtils.findFirst(Selector.from(ReportItemUpdate.class).where("id", "=", reportItemUpdate.getId()));
            ReportItemUpdate item = saved != null ? saved : reportItemUpdate;
            Map<String, Object> answerData = parseMap(item.getAnswer_json());
            putAnswer(answerData, name, answer);
            item.setAnswer_json(JSON.toJSONString(answerData));
            if (saved != null) {
                MyApp.dbUtils.update(item, "answer_json");
            } else {
                MyApp.dbUtils.save(item);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, Object> parseMap(String json) {
        Map<String, Object> map = TextUtils.isEmpty(json) ? null : JSON.parseObject(json);
        return map != null ? map : new HashMap<>();
    }

    private static void putAnswer(Map<String, Object> answerData, String name, Object answer) {
        if (answer == null) {
            answerData.remove(name);
        } else {
            answerData.put(name, answer);
        }
    }
}
