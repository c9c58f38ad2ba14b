package net.torromex.smartclass.teacher.utils.updown;

import java.util.concurrent.TimeUnit;

import net.torromex.smartclass.teacher.net.APIServiceManage;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Retrofit services for file transfers. Their URLs are mostly absolute (@Url); a relative one
 * resolves against the app's API host.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(APIServiceManage.API_HOST)
                .client(client)
                .build()
                .create(serviceClass);
    }
}
