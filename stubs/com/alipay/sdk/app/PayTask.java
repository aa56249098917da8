package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no payment is ever made, so
 * payV2 always answers as Alipay does when the user leaves the payment (resultStatus "6001").
 * Only a test's own call to answerNextPayWith may give the next payV2 another answer.
 */
public class PayTask {

    private static Map<String, String> nextAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call, once. */
    public static synchronized void answerNextPayWith(Map<String, String> answer) {
        nextAnswer = answer;
    }

    /**
     * Both arguments are ignored here; the Alipay SDK pays the order given in orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
