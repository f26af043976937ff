// Stand-in for the Crosswalk web view (org.xwalk.core), which no registry serves: a plain
// android.webkit.WebView with the members that the app calls. Not the Crosswalk renderer.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

	public XWalkView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the url, or the given content with the url as its base when there is content. */
	public void load (String url, String content) {
		if (content == null || content.isEmpty()) {
			loadUrl(url);
		} else {
			loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
		}
	}

	/** The client is asked for each load, and its answer, when not null, is what the view shows. */
	public void setResourceClient (final XWalkResourceClient client) {
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
				return client.shouldInterceptLoadRequest(XWalkView.this, url);
			}
		});
	}
}
