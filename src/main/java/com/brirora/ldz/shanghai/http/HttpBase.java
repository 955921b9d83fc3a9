/*
 * Holds process-wide static values: the session token, fixed service base URLs, a few flags and
 * strings, and the most recently loaded response models and lists. Values live for the life of the
 * process until something overwrites them.
 */
package com.brirora.ldz.shanghai.http;

import com.brirora.ldz.shanghai.model.ExampaperDetail;
import com.brirora.ldz.shanghai.model.FeedbackList;
import com.brirora.ldz.shanghai.model.GetExampaper;
import com.brirora.ldz.shanghai.model.GetPractice;
import com.brirora.ldz.shanghai.model.PracticeReport;
import com.brirora.ldz.shanghai.model.TimuInfo;

import java.util.List;

public class HttpBase {

    /**
     * Starts as an empty string rather than null.
     */
    public static String token = "";

    public static final String HOST_STRING = "https://api.service.example/app/api/";
    public static final String TIMU_STRING = "https://questions.example/version5/";

    /**
     * Boxed Booleans initialised here, so they start non-null.
     */
    public static Boolean isFirstLogin = false;

    public static String operIp = "";
    public static final String EDU_STRING = "https://edu.10086.cn/oauth/openapi/statistic/log/terminal/";

    public static String pageVisitTime = "";

    public static Boolean refresh = true;

    /**
     * The model fields, orderId, picture and the lists below start as null until assigned.
     */
    public static TimuInfo model;

    public static GetPractice model1;

    public static GetExampaper model2;

    public static String orderId;

    public static String picture;

    public static FeedbackList feedbackList;
    /**
     * These lists hold the nested element types of ExampaperDetail and PracticeReport, not whole
     * replies.
     */
    public static List<ExampaperDetail.Maps.ItemList> itemList;
    public static List<PracticeReport.TimuList> timuList;

}
