/*
 * Retrofit interface that posts one multipart file part to the relative path upload and returns
 * the raw response body.
 */
package com.quamenix.info.libraryapi.updown;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UpLoadService {
    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(@Part MultipartBody.Part file);

}
