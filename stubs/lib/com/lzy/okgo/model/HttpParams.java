// Stand-in for com.lzy.okgo.model.HttpParams of OkGo 3.x (not served by any registry).
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Form fields and files of a request.
 */
public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }

    public void put(HttpParams params) {
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }
}
