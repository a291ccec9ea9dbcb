/*
 * Decides whether a failed HTTP request is retried, reading the policy, limit and exception lists
 * from LineNoticeConfig on each call.
 */
package jp.quatenex.common.android.notice.commons;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.io.IOException;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * http 요청중 에러 발생시 자동으로 재시도한다.
 * <br>커스터마이징 가능하다.
 */
@Instrumented
public class CustomRetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount) {
    	if(LineNoticeConfig.isDebug()){
            LogInstrumentation.e("retry", "exception:" + exception);
            LogInstrumentation.e("retry", "executionCount:" + executionCount);
            LogInstrumentation.e("retry", "isUseRetryPolicy:" + LineNoticeConfig.isUseRetryPolicy());
            LogInstrumentation.e("retry", "getRetryCount:" + LineNoticeConfig.getRetryCount());
    		
    	}
        boolean shouldRetry = false;
        if (!LineNoticeConfig.isUseRetryPolicy()) {
            return shouldRetry;
        }
        // Retries only while executionCount is below the configured count: with 3, counts 1 and 2
        // retry and 3 stops. The blacklist is checked first, so a class in both lists is not
        // retried, and a class in neither list is not retried either.
        if (executionCount < LineNoticeConfig.getRetryCount()) {
            if (LineNoticeConfig.getExceptionBlacklist().contains(
                    exception.getClass())) {
                shouldRetry = false;
            } else if (LineNoticeConfig.getExceptionWhitelist().contains(
            		exception.getClass())) {
                shouldRetry = true;
            }
        }
        return shouldRetry;
    }
}
