package com.brirora.ldz.shanghai.utils;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus ("9000" paid, "6001" cancelled, else failed) and the
 * result text to be checked by the server.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, as does a missing key.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
