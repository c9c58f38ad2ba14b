/*
 * Retrofit endpoint that posts a single multipart file part to the relative path "upload.php".
 */
package net.torromex.smartclass.teacher.utils.updown;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UpLoadService {
  @Multipart @POST("upload.php")
  Call<ResponseBody> upload(@Part MultipartBody.Part file);
}
