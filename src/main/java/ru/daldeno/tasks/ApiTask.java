package ru.daldeno.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;

import ru.daldeno.util.AppUtils;

/**
 * Async task that handles Api calls
 * 
 * @param <Response>
 *            - Api response protobuf object
 */
public abstract class ApiTask<Response> extends AsyncTask<Void, String, AsyncResult<Response>> {

	protected Context mContext;
	public ApiTask(Context context) {
		mContext = context;
	}
	
	// Override callback that get called when API call sucessfully asyncronously
	// responds
	protected abstract void onOkay(Response response);

	// Override callback that get called when API is failed asyncronously
	protected void onFail() {
	}

	// Override callback that get called after the API result has been handled
	protected void onFinally() {
	}

	/**
	 * Actually asyncrounous call to Api with no result handling
	 */
	abstract protected Response call() throws IOException;

	/**
	 * Hack to catch any failures responded by Api that actually passes through
	 * network withour IOerror
	 */
	protected final ru.daldeno.proto.Status getStatus(Response response) {
		// Stays null when the response class declares no field named "status" or it cannot be
		// read, so such responses count as success.
		ru.daldeno.proto.Status status = null;
		try {
			// getDeclaredField looks only at the concrete response class, not its superclasses.
			Field field = response.getClass().getDeclaredField("status");
			Object value = field.get(response);
			status = (ru.daldeno.proto.Status) value;
		} catch (NoSuchFieldException e) {
			// obviously this a good request
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		}
		return status;
	}

	/**
	 * The server's status message goes through showError, so it is translated and shown as a
	 * toast.
	 */
	protected void onApiFail(ru.daldeno.proto.Status status) {
		showError(status.message);
	}
	
	@Override
	final protected void onPostExecute(AsyncResult<Response> result) {
		// A null result is ignored entirely: no callback runs, not even onFinally.
		if (result != null) {
			if (result.isOkay()) {
				Response response = result.getResponse();
				ru.daldeno.proto.Status status = getStatus(response);
				// Only an explicit success == false goes to onApiFail; a missing status is treated
				// as success.
				if (status != null && !status.success) {
					onApiFail(status);
				} else {
					onOkay(response);
				}
			} else {
				// Rethrowing the stored exception lets the catch clauses sort it by type.
				// IOExceptions show their message, and anything else is only printed.
				try {
					// check exception type
					throw result.getException();
				} catch (IOException e) {
					showError(e.getMessage());
					onFail();
				} catch (Exception e) {
					e.printStackTrace();
					onFail();
				}
			}
			// This runs after every handled result, success or failure, so subclasses restore UI
			// state here.
			onFinally();
		}
	}

	protected void showError(String text) {
		showMessage(text);
	}

	protected void showMessage(String text) {
		Toast.makeText(mContext, AppUtils.getTranslatedMessage(text), Toast.LENGTH_LONG).show();
	}

	protected void showMessage(int id) {
		Toast.makeText(mContext, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * This runs off the main thread. Any exception from call() is stored in the result instead of
	 * escaping, and onPostExecute handles it on the main thread.
	 */
	@Override
	protected AsyncResult<Response> doInBackground(Void... arg0) {
		AsyncResult<Response> result;
		try {
			Response response = call();
			result = new AsyncResult<Response>(response);
		} catch (Exception exception) {
			result = new AsyncResult<Response>(exception);
		}
		return result;
	}
}
