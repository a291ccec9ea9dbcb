/*
 * The constructor builds the layout once: the WebView fills the view and a Close button sits over
 * its top-right corner. Both callbacks go to the listener held by the base class. showView only
 * starts loading the page, and the read event arrives later from the WebView client.
 */
package jp.quatenex.common.android.notice.notification.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.quatenex.common.android.notice.notification.model.NotificationType;
import jp.quatenex.common.android.notice.res.NoticeLanguage;

/**
 * Shows a page notice's content URL in a WebView with a close button on top. The page counts as
 * read once it has finished loading.
 */
public class EventPageView extends EventPageBaseView {

	private final WebView webView;
	private long noticeId;
	private NotificationType type;

	public EventPageView(Activity activity) {
		super(activity);
		webView = new WebView(activity);
		// onPageFinished runs for each page the WebView finishes, so a link followed inside the
		// page reports a read again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (eventListener != null) {
					eventListener.onReadEvent();
				}
			}
		});
		// Added first, so the button added after it is drawn on top.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button closeButton = new Button(activity);
		// The label comes from NoticeLanguage, which gives "Close" for this key.
		closeButton.setText(NoticeLanguage.getString("close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (eventListener != null) {
					eventListener.onClickClose();
				}
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Together with the next rule, this pins the button to the top-right corner.
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(closeButton, params);
	}

	public void setId(long noticeId) {
		this.noticeId = noticeId;
	}

	public void setType(NotificationType type) {
		this.type = type;
	}

	@Override
	public void showView(String url) {
		// Only starts the load; onReadEvent follows from onPageFinished.
		webView.loadUrl(url);
	}
}
