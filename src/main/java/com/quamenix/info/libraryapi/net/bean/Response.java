package com.quamenix.info.libraryapi.net.bean;

/**
 * Upload reply, in the envelope of the school's API the upload is posted to:
 * {"code": "200", "message": "...", "data": {...}}.
 */
public class Response extends BaseBean {

    public String code;
    public Object data;

    public boolean isSuccess() {
        return "200".equals(code);
    }

    public Object getResult() {
        return data;
    }
}
