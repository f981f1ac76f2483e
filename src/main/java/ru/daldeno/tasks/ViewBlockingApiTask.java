/*
 * Base for Api tasks tied to a control: the control is disabled before the call and re-enabled
 * after the result is handled, success or failure. A null control is skipped.
 */
package ru.daldeno.tasks;

import android.content.Context;
import android.view.View;

public abstract class ViewBlockingApiTask<Response> extends ApiTask<Response> {

	protected View mControl;

	public ViewBlockingApiTask(Context context, View control) {
		super(context);
		mControl = control;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mControl != null) {
			mControl.setEnabled(false);
		}
	}

	@Override
	protected void onFinally() {
		super.onFinally();
		if (mControl != null) {
			mControl.setEnabled(true);
		}		
	}
	
}
