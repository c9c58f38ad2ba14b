/*
 * Retrofit endpoint that streams a file from any absolute URL given at call time.
 */
package net.torromex.smartclass.teacher.utils.updown;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
  @Streaming @GET
  Call<ResponseBody> download(@Url String url);
}
