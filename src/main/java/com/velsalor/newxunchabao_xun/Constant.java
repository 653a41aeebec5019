/*
 * Holds the client's server addresses as static strings. BASE_URL is resolved once; the relative
 * endpoint paths carry no host, and callers join them as Constant.BASE_URL + path before posting.
 * ALIYU_BUCKET, SEARCH_TRACK and the two update addresses already include BASE_URL. ALIYU_BUCKET
 * ends in a slash, so object keys such as "zipoutput/..." are appended to it directly to form a
 * public file address.
 */
package com.velsalor.newxunchabao_xun;

/**
 * Server addresses. BASE_URL is the one setting for the server; every endpoint below is a path
 * appended to it, except the full URLs at the end.
 */
public final class Constant {

    /**
     * Read from the system property app.server when Constant is first loaded, falling back to a
     * loopback address on port 18080. Every derived constant below is computed in the same static
     * initialisation, so the property must be set before any code touches Constant; later changes
     * affect none of them.
     */
    public static final String BASE_URL = System.getProperty("app.server", "http://127.0.0.1:18080");

    //OSS 公共读地址前缀（path-style: BASE_URL/bucket/key）
    public static final String ALIYU_BUCKET = BASE_URL + "/super-inspect-pro/";

    //登录
    public static final String LOGIN_IN = "/app/login";
    public static final String GET_SMS_CODE = "/app/sms/code";
    public static final String PHONE_LOGIN = "/app/login/phone";
    //阿里云临时凭证
    public static final String GET_TEMP_VISIT = "/app/oss/sts";
    //幂等token
    public static final String GET_GENERATE_TOKEN = "/app/token/generate";

    //项目列表
    public static final String GET_PROJECT_LIST = "/app/report/project/list";
    public static final String GET_ZHENGGAI_PROJECT_LIST = "/app/reform/project/list";
    /**
     * Many report paths have a twin with the _HECHA suffix (one of them, GET_REPORTED_LIST_hecha,
     * in lower case). The twin has the same path shape under /app/verification/ instead of
     * /app/report/.
     */
    public static final String GET_PROJECT_LIST_HECHA = "/app/verification/project/list";
    //项目配置
    public static final String GET_REPORT_CONFIG = "/app/report/config";
    public static final String GET_REPORT_CONFIG_HECHA = "/app/verification/config";

    //领取任务
    public static final String DECRYPT_TOKEN = "/app/report/task/decrypt";
    public static final String DECRYPT_TOKEN_HECHA = "/app/verification/task/decrypt";
    public static final String GET_AREA_LIST = "/app/report/area/list";
    public static final String GET_AREA_LIST_HECHA = "/app/verification/area/list";
    public static final String RECEIVE_TASK = "/app/report/task/receive";
    public static final String RECEIVE_TASK_HECHA = "/app/verification/task/receive";

    //我的任务
    public static final String GET_MY_TASK_LIST = "/app/report/task/list";
    public static final String GET_MY_TASK_LIST_HECHA = "/app/verification/task/list";
    public static final String GET_REJECTED_NUM = "/app/report/answer/rejected/count";
    public static final String GET_REJECTED_NUM_HECHA = "/app/verification/answer/rejected/count";
    public static final String GET_ACTIVE_QUERTIONNAIRE = "/app/report/questionnaire/active";
    public static final String DELETE_TASK = "/app/report/task/delete";

    //上报
    public static final String REPORT = "/app/report/answer/submit";
    public static final String REPORT_HECHA = "/app/verification/answer/submit";
    /**
     * REPORT1 and the group marked 旧版接口 sit under /app/v1/, apart from the /app/report/ submit
     * path that QuestionnaireOffLineAcitvity posts to.
     */
    public static final String REPORT1 = "/app/v1/answer/submit";

    //上报记录
    public static final String REJECTED_TASK_LIST = "/app/report/answer/rejected/list";
    public static final String REJECTED_TASK_LIST_HECHA = "/app/verification/answer/rejected/list";
    public static final String GET_PASS_TASK_LIST = "/app/report/answer/passed/list";
    public static final String GET_PASS_TASK_LIST_HECHA = "/app/verification/answer/passed/list";
    public static final String GET_INVALID_TASK_LIST = "/app/report/answer/invalid/list";
    public static final String GET_INVALID_TASK_LIST_HECHA = "/app/verification/answer/invalid/list";
    public static final String DELETED_TASK_LIST = "/app/report/answer/deleted/list";
    public static final String DELETED_TASK_LIST_HECHA = "/app/verification/answer/deleted/list";
    public static final String GET_REPORTED_LIST = "/app/report/answer/list";
    /**
     * The lower-case suffix is part of the name as HistoryQuestionnaireActivity references it, so
     * renaming it means changing that caller.
     */
    public static final String GET_REPORTED_LIST_hecha = "/app/verification/answer/list";
    public static final String GET_ANSWER_INFOS = "/app/report/answer/detail";
    public static final String GET_ANSWER_INFOS_HECHA = "/app/verification/answer/detail";
    public static final String GET_QUESTIONAIRE_INFOS = "/app/questionnaire/version";

    //修改答案
    public static final String UPDATE_REPORT_ANSWER = "/app/report/answer/update";
    public static final String UPDATE_REJECT_REPORT_ANSWER = "/app/report/answer/rejected/update";
    public static final String UPDATE_REPORT_ANSWER_HECHA = "/app/verification/answer/update";
    public static final String UPDATE_REJECT_REPORT_ANSWER_HECHA = "/app/verification/answer/rejected/update";

    //轨迹
    public static final String GET_TRACK_LIST = "/app/report/track/list";
    public static final String GET_TRACK_LIST_HECHA = "/app/verification/track/list";

    //整改
    public static final String GET_STATUS_COUNT = "/app/reform/status/count";
    public static final String GET_ZHENGGAI_DATA_INDEX_LIST = "/app/reform/dataIndex/list";
    public static final String GET_QUESTIONAIRE_INFO = "/app/reform/questionnaire";
    public static final String REFORM = "/app/reform/submit";
    public static final String GET_ZHENGGAI_INFO = "/app/reform/detail";
    public static final String REVOKE = "/app/reform/revoke";

    //旧版接口
    public static final String GET_TASK_LIST = "/app/v1/task/list";
    public static final String GET_TASK_ = "/app/v1/task/receive";
    public static final String GET_ReportInfo = "/app/v1/task/reportInfo";
    public static final String GET_REPORTED_TASK_List = "/app/v1/answer/list";
    public static final String GET_MY_TASK = "/app/v1/answer/status/list";
    public static final String GET_AREAINFO = "/app/v1/area";
    /**
     * The only relative path ending in a slash, so whatever a caller appends becomes a further
     * path segment.
     */
    public static final String GET_AREA_DESCRIPTION = "/app/v1/area/description/";
    public static final String GET_ANSWER_INFO = "/app/v1/answer/detail";
    public static final String GET_REJECT_ANSWER_INFO = "/app/v1/answer/rejected/detail";

    //轨迹查询（完整地址）
    public static final String SEARCH_TRACK = BASE_URL + "/track/terminal/trsearch";
    //版本更新（完整地址）
    public static final String APP_UPDATE_URL = BASE_URL + "/app/update";
    /**
     * Both update constants hold the same full address; like SEARCH_TRACK, they must not be
     * prefixed with BASE_URL again.
     */
    public static final String APP_UPDATE_URLS = BASE_URL + "/app/update";
}
