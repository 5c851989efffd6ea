/*
 * Base for the app's background tasks that adds a context and an optional progress dialog around
 * SafeAsyncTask's callbacks. With progress enabled, the dialog opens in onPreExecute and is closed
 * in onSuccess, onException and onFinally. onException also logs the error and routes
 * AuthException to onAuthFail.
 */
package co.kr.ixmenex.frnz.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import co.kr.ixmenex.frnz.custom.dialog.DialogView;

import java.util.concurrent.Executor;

public abstract class BaseAsyncTask<T> extends SafeAsyncTask<T> {

	private boolean enableProgress;
	protected Context context;

	public BaseAsyncTask(Context context) {
		this.context = context;
	}

	public BaseAsyncTask(Context context, Executor executor) {
		super(executor);
		this.context = context;
	}

	public BaseAsyncTask(Context context, Handler handler) {
		super(handler);
		this.context = context;
	}

	public BaseAsyncTask(Context context, Handler handler, Executor executor) {
		super(handler, executor);
		this.context = context;
	}

	/**
	 * Returns this so it can be chained while building a task; it must be set before execution for
	 * the dialog to open.
	 */
	public BaseAsyncTask<T> showProgress(boolean progress) {
		this.enableProgress = progress;
		return this;
	}

	@Override
	protected void onPreExecute() throws Exception {
		super.onPreExecute();
		if (enableProgress)
			DialogView.progressDialogShow(context);
	}

	@Override
	protected void onFinally() throws RuntimeException {
		super.onFinally();
		
		if(enableProgress)
			DialogView.progressDialogClose();
		
		
	}

	/**
	 * The default result is null; subclasses override this to do the actual work.
	 */
	@Override
	public T call() throws Exception {
		return null;
	}

	@Override
	protected void onSuccess(T t) throws Exception {
		super.onSuccess(t);
		
		if(enableProgress)
			DialogView.progressDialogClose();
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		Log.w(getClass().getName(), e);
		
		if(enableProgress)
			DialogView.progressDialogClose();
		
		// Returning true from this hook skips the auth check below.
		if (beforeHandleException(e))
			return;

		if (e instanceof AuthException) {
			onAuthFail();
		}
	}
	
	protected boolean beforeHandleException(final Exception e) {
		return false;
	}

	protected void onAuthFail() {

	}
}
