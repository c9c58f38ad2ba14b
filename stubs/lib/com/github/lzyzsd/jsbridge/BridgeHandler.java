// Stand-in for JsBridge (com.github.lzyzsd.jsbridge.BridgeHandler), written from this app's calls:
// handles one message sent by the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
