/*
 * Fulfils the factory by creating a fresh TokenVersionRetroFit on every call and handing it the
 * token unchanged; this class keeps no state of its own.
 */
package net.torromex.smartclass.teacher.net;

import retrofit2.Retrofit;

public class VersionTokenRetrofitFactory implements RetrofitAbstractFactory {

    @Override
    public Retrofit createVersion11AndTokenRetrofit(String token) {
        return new TokenVersionRetroFit().getRetrofit(token);
    }

    @Override
    public Retrofit createVersion11AndTokenRetrofitOther(String token) {
        return new TokenVersionRetroFit().getOtherRetrofit(token);
    }
}
