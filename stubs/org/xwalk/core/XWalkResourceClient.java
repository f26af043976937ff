// Stand-in for Crosswalk's resource client (org.xwalk.core), which no registry serves: the view
// asks it for each load, and null lets the view load the URL itself.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

	public XWalkResourceClient (XWalkView view) {
	}

	public WebResourceResponse shouldInterceptLoadRequest (XWalkView view, String url) {
		return null;
	}
}
