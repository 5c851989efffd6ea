package co.kr.ixmenex.frnz.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs call() on the executor, then onSuccess or onException and finally onFinally on the
 * handler's thread (the main thread unless another handler is given). onPreExecute runs first on
 * the thread that calls execute(); if it throws, call() is skipped.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

	// Daemon threads, so that pending work never keeps a JVM host from exiting.
	protected static final Executor DEFAULT_EXECUTOR = Executors.newFixedThreadPool(25, new ThreadFactory() {
		// 25 fixed threads are shared by every task on the default executor. Further tasks wait in
		// its queue.
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SafeAsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	protected Handler handler;
	protected Executor executor;

	public SafeAsyncTask() {
		this(null, DEFAULT_EXECUTOR);
	}

	public SafeAsyncTask(Handler handler) {
		this(handler, DEFAULT_EXECUTOR);
	}

	public SafeAsyncTask(Executor executor) {
		this(null, executor);
	}

	public SafeAsyncTask(Handler handler, Executor executor) {
		// Built on the main looper, so callbacks land on the main thread even when the task is
		// constructed elsewhere.
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.executor = executor;
	}

	public void execute() {
		try {
			onPreExecute();
		} catch (Exception e) {
			// An onPreExecute failure is delivered through the handler like any other, so
			// onException and then onFinally still run.
			post(null, e);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				ResultT result = null;
				Exception error = null;
				try {
					result = call();
				} catch (Exception e) {
					error = e;
				}
				// Posted on failure too, with a null result.
				post(result, error);
			}
		});
	}

	private void post(final ResultT result, final Exception error) {
		handler.post(new Runnable() {
			public void run() {
				try {
					// Rethrowing sends call()'s error and any exception from onSuccess through the
					// same onException.
					if (error != null)
						throw error;
					onSuccess(result);
				} catch (Exception e) {
					onException(e);
				} finally {
					// Runs even when onException throws, after which that exception propagates on
					// the handler's thread.
					onFinally();
				}
			}
		});
	}

	protected void onPreExecute() throws Exception {
	}

	protected void onSuccess(ResultT t) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
	}

	protected void onFinally() throws RuntimeException {
	}
}
