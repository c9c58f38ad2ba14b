package com.quamenix.info.libraryapi.net.bean;

/**
 * Upload reply: {"success": true, "message": "...", "result": {...}}.
 */
public class Response extends BaseBean {

    public Object result;

    public boolean isSuccess() {
        return success;
    }

    public Object getResult() {
        return result;
    }
}
