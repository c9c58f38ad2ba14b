// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.CallBackFunction), written from this app's
// calls: sends an answer back to the page that sent a message.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
