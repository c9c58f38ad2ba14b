/*
 * Hands out Retrofit instances for a given token through two separate methods.
 */
package net.torromex.smartclass.teacher.net;

import retrofit2.Retrofit;

public interface IRetroFit {

    Retrofit getRetrofit(String token);

    Retrofit getOtherRetrofit(String token);
}
