/*
 * Adapts DialogBuilder to one AlertDialog.Builder made for the activity. Each setter passes its
 * value straight through, and create() builds a dialog from everything set up to that point.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

/**
 * A {@link DialogBuilder} over the platform's AlertDialog.
 */
public class SystemDialogBuilder implements DialogBuilder {

	/**
	 * Holds all settings until create() and is made once per instance, so settings pile up across
	 * calls.
	 */
	private final AlertDialog.Builder builder;

	public SystemDialogBuilder(Activity activity) {
		builder = new AlertDialog.Builder(activity);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void setPositiveButton(String text, OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void setNeutralButton(String text, OnClickListener listener) {
		builder.setNeutralButton(text, listener);
	}

	public void setNegativeButton(String text, OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}

	public void setOnCancelListener(OnCancelListener listener) {
		builder.setOnCancelListener(listener);
	}

	/**
	 * Each call builds a new dialog from the current settings and does not show it.
	 */
	public Dialog create() {
		return builder.create();
	}
}
