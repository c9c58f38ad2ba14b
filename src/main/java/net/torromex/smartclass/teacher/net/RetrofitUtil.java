package net.torromex.smartclass.teacher.net;

import com.quamenix.info.libraryapi.net.utils.Constant;

import net.torromex.smartclass.teacher.TeacherApplication;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Base of APIServiceManage: the account service, the token-bound services and the classroom
 * box's own service, and the transformer that runs a call on the io thread, delivers on the
 * main thread and unwraps the Response envelope.
 */
public abstract class RetrofitUtil {

    private APIService service;
    private APIService serviceBox;

    /** Account calls (login, password reset, event log) with the current token. */
    protected APIService getService() {
        if (service == null) {
            service = new TokenVersionRetroFit().getRetrofit(TeacherApplication.getToken()).create(APIService.class);
        }
        return service;
    }

    protected APIService getService(RetrofitAbstractFactory factory, String token) {
        return factory.createVersion11AndTokenRetrofit(token).create(APIService.class);
    }

    /** The box answers on the school address that the activation QR stored. */
    protected APIService getServiceBox() {
        if (serviceBox == null) {
            serviceBox = TokenVersionRetroFit.build(TeacherApplication.getSchoolAddress(), TeacherApplication.getToken())
                    .create(APIService.class);
        }
        return serviceBox;
    }

    /** Drops the cached services, so the next call is built on the current address and token. */
    public void cleanAPIServices() {
        service = null;
        serviceBox = null;
    }

    protected <T> Observable.Transformer<Response<T>, T> applySchedulers() {
        return new Observable.Transformer<Response<T>, T>() {
            @Override
            public Observable<T> call(Observable<Response<T>> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<Response<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(Response<T> response) {
                                return flatResponse(response);
                            }
                        });
            }
        };
    }

    /**
     * Success gives the payload; any other code fails with the server's code and message. A 403
     * (wrong account or password) is this class's APIException, which BaseJWActivity counts;
     * every other code is APIServiceManage's APIException, a subclass of this one, so the
     * handlers that test for either type see it.
     */
    protected <T> Observable<T> flatResponse(Response<T> response) {
        if (Constant.OK.equals(response.code)) {
            return Observable.just(response.data);
        }
        if ("403".equals(response.code)) {
            return Observable.error(new APIException(response.code, response.message));
        }
        return Observable.error(((APIServiceManage) this).new APIException(response.code, response.message));
    }

    public static class APIException extends Exception {
        public String code;
        public String message;

        public APIException(String code, String message) {
            super(message);
            this.code = code;
            this.message = message;
        }
    }
}
