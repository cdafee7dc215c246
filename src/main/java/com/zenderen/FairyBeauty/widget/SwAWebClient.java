package com.zenderen.FairyBeauty.widget;

import android.webkit.WebViewClient;

/**
 * The detail screens' WebViewClient: links open inside the WebView itself.
 */
public class SwAWebClient extends WebViewClient {
}
