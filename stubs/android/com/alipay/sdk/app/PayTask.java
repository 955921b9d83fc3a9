package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's payment SDK (a payment service that can't be had here). payV2 answers
 * resultStatus "6001" (the user cancelled) unless a test's own call to {@link #answer} picks
 * another status. Nothing here pays: an order is paid only where the server stand-in says so.
 */
public class PayTask {
    private static volatile String resultStatus = "6001";

    /** For tests: the resultStatus payV2 answers with ("9000" paid, "6001" cancelled, ...). */
    public static void answer(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        // Echoes orderInfo on "9000", whereas Alipay returns its own signed response.
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        result.put("memo", "6001".equals(resultStatus) ? "用户中途取消" : "");
        return result;
    }
}
