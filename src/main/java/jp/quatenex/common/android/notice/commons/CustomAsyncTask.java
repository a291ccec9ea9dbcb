package jp.quatenex.common.android.notice.commons;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import jp.quatenex.common.android.notice.LineNoticeConsts;

/**
 * {@link AsyncTask}가 API Level 11을 지원하지 않을 때 자동으로 {@link AsyncTask{@code #execute(Object...)}이 순차적으로 실행되는데
 * {@link #executeParallel(Object...)}를 사용하면 3.0 이상에서는 {@link AsyncTask{@code #executeOnExecutor(java.util.concurrent.Executor, Object...)}를 2.3에서는
 * {@link AsyncTask{@code #execute(Object...)} 메소드 실행하도록 하여 병렬적으로 수행하게 한다.
 */
@Instrumented
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements TraceFieldInterface {

	public Trace _nr_trace;

	/**
	 * <p>
	 * 실제로 실행하는 메소드: {@link #executeParallel(Object...)}<br>
	 * <br>
	 * 2.3 버전에서는 {@link #execute(Object[])}을 3.0 이상에서는 {@link #executeOnExecutor(Executor, Object...)}를 호출함
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final CustomAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
		// From HONEYCOMB on, plain execute runs tasks one after another on a single serial
		// executor. Passing THREAD_POOL_EXECUTOR lets tasks run in parallel there, while older
		// versions already run execute in parallel. Returns this so calls can be chained.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel executeOnExecutor");
			AsyncTaskInstrumentation.executeOnExecutor(this, AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			LineNoticeConsts.LOG.debug("CustomAsyncTask executeParallel execute");
			AsyncTaskInstrumentation.execute(this, params);
		}
		return this;
	}

	@Override
	public void _nr_setTrace(Trace trace) {
		try {
			_nr_trace = trace;
		} catch (Exception e) {
		}
	}

}
