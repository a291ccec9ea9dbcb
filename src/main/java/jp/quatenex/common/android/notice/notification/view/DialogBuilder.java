/*
 * The calls a popup notice uses to set up its dialog: a title, a message, up to three buttons and
 * cancel handling, then create() to get the Dialog. In the implementation shown, every setter goes
 * straight to an AlertDialog.Builder, so only calls made before create() reach the dialog.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;

/**
 * Builds the dialog of a popup notice.
 */
public interface DialogBuilder {

	void setTitle(String title);

	void setMessage(String message);

	void setCancelable(boolean cancelable);

	void setPositiveButton(String text, OnClickListener listener);

	void setNeutralButton(String text, OnClickListener listener);

	void setNegativeButton(String text, OnClickListener listener);

	void setOnCancelListener(OnCancelListener listener);

	/**
	 * Builds the dialog from what has been set so far; showing it is left to the caller.
	 */
	Dialog create();
}
