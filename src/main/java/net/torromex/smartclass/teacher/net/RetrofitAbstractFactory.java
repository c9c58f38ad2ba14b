/*
 * An abstract factory for two token-taking Retrofit instances; each implementation decides how
 * they are built.
 */
package net.torromex.smartclass.teacher.net;

import retrofit2.Retrofit;

public interface RetrofitAbstractFactory {
    Retrofit createVersion11AndTokenRetrofit(String token);
    Retrofit createVersion11AndTokenRetrofitOther(String token);
}
