// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.DefaultHandler), written from this app's calls:
// the handler for page messages nobody else takes; it acknowledges each by answering with the
// message it got.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(data);
        }
    }
}
