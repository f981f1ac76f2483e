package ru.daldeno.tasks;

/**
 * AsyncTask results wrapper
 */
public class AsyncResult<T> {
	private T response;
	private Exception exception;

	public AsyncResult(Exception exception) {
		this.exception = exception;
	}

	public AsyncResult(T response) {
		this.response = response;
	}

	/**
	 * Success is judged only by the absence of an exception; a null response still counts as okay.
	 */
	public boolean isOkay() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}

	public T getResponse() {
		return response;
	}
}
