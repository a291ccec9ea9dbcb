/*
 * The base of the full-screen page notice. A subclass lays out its content and loads a URL in
 * showView, and reports a close click and a finished read to one listener.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A full-screen view of a page notice.
 */
public abstract class EventPageBaseView extends RelativeLayout {

	public interface EventPageListener {
		void onClickClose();

		void onReadEvent();
	}

	/**
	 * May stay null. The subclass checks it before every call, so a view with no listener ignores
	 * clicks and reads.
	 */
	protected EventPageListener eventListener;

	public EventPageBaseView(Context context) {
		super(context);
	}

	public void setEventListener(EventPageListener eventListener) {
		this.eventListener = eventListener;
	}

	public abstract void showView(String url);
}
