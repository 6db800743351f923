package com.example.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that shows one book page (row_content, id content_web).
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, since row_content declares the view.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
