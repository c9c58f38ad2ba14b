// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.BridgeWebView), written from this app's calls:
// a WebView with JavaScript on, where the page sends messages with
// window.WebViewJavascriptBridge.send(data, callbackId); each goes to the default handler on the
// UI thread, and its answer comes back through window.onBridgeResponse(callbackId, data) when the
// page defines that function.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class BridgeWebView extends WebView {

    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String data, final String callbackId) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(data, callbackId);
                    }
                });
            }
        }, "WebViewJavascriptBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    private void dispatch(String data, final String callbackId) {
        if (defaultHandler == null) {
            return;
        }
        defaultHandler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String response) {
                loadUrl("javascript:window.onBridgeResponse && window.onBridgeResponse("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(response) + ");");
            }
        });
    }
}
