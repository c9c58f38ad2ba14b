/*
 * Each call to build makes a new OkHttp client and Retrofit instance, and callers such as
 * RetrofitUtil keep the result. A request passes the log interceptor first and then the header
 * interceptor, so the logged time covers both and the network.
 */
package net.torromex.smartclass.teacher.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.TeacherApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API 1.1 Retrofit for a token: the same client set-up and headers as the instances
 * of APIServiceManage (apiVersion, token, common), on the school's API address
 * (serverUrl) or its class-PC address (classPcServerUrl).
 */
public class TokenVersionRetroFit implements IRetroFit {

    @Override
    public Retrofit getRetrofit(String token) {
        return build(TeacherApplication.getCommonApiUrlBean().serverUrl, token);
    }

    @Override
    public Retrofit getOtherRetrofit(String token) {
        return build(TeacherApplication.getCommonApiUrlBean().classPcServerUrl, token);
    }

    static Retrofit build(String baseUrl, final String token) {
        // The common header is serialized once here, so a client keeps the header values as they
        // were when it was built; dropping the cached services with RetrofitUtil.cleanAPIServices
        // makes the next call build a client with the current values.
        final String headerJson = new Gson().toJson(APIServiceManage.headerParams);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MyLogInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.myX509TrustManager)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .addHeader("apiVersion", "1.1.0")
                                .addHeader("token", token == null ? "" : token)
                                .addHeader("common", headerJson)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // Gson decodes the bodies, and the RxJava adapter lets APIService methods return
        // Observables; Retrofit refuses a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
