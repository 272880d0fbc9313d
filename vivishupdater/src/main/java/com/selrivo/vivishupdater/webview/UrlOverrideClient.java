/*
 * Defers each URL loading decision to the default WebViewClient behaviour, overriding nothing
 * itself.
 */
package com.selrivo.vivishupdater.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
