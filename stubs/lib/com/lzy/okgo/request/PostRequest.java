// Stand-in for com.lzy.okgo.request.PostRequest of OkGo 3.x (not served by any registry).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A multipart POST: OkGo's common headers and params plus its own, and the converter of its
 * response.
 */
public class PostRequest<T> {
    private final String url;
    private final HttpHeaders headers = new HttpHeaders();
    private final HttpParams params = new HttpParams();
    private Converter<T> converter;

    public PostRequest(String url) {
        this.url = url;
        headers.put(OkGo.getInstance().getCommonHeaders());
        params.put(OkGo.getInstance().getCommonParams());
    }

    public PostRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        return this;
    }

    public PostRequest<T> converter(Converter<T> converter) {
        this.converter = converter;
        return this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public String getUrl() {
        return url;
    }

    public HttpParams getParams() {
        return params;
    }

    /**
     * This always builds a multipart form body, even when there are no files. OkGo's own request
     * sends a plain url-encoded form when it has no files and multipart was not asked for.
     */
    public RequestBody generateRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : params.urlParamsMap.entrySet()) {
            builder.addFormDataPart(field.getKey(), field.getValue());
        }
        for (Map.Entry<String, File> file : params.fileParamsMap.entrySet()) {
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            builder.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(
                    MediaType.parse(type != null ? type : "application/octet-stream"), file.getValue()));
        }
        return builder.build();
    }

    public Request generateRequest(RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }
}
