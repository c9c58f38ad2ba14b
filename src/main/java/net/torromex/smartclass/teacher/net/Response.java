package net.torromex.smartclass.teacher.net;

/**
 * The envelope every APIService call returns: a string code ("200" is success), the server's
 * message and the payload. RetrofitUtil.flatResponse unwraps it.
 */
public class Response<T> {
    public String code;
    public String message;
    public T data;
}
