/*
 * Downloads a URL through a Retrofit DownloadService and streams the body into the app's disk
 * cache directory, reporting progress, success or error to an IDownListened. The enqueue callback
 * hands the body to a new thread for writing. The listener can therefore be called both from the
 * Retrofit callback and from that worker thread. downloadFile always replaces the target file,
 * while downloadPic keeps files under an image subfolder and reuses any that already exist.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.torromex.smartclass.teacher.utils.updown.DownloadService;
import net.torromex.smartclass.teacher.utils.updown.IDownListened;
import net.torromex.smartclass.teacher.utils.updown.ServiceGenerator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadUtil {
    public static void downloadFile(String fileUrl, final Context context,
                                    final String savaName, final IDownListened downListened) {

        DownloadService downloadService = ServiceGenerator.createService(DownloadService.class);

        Call<ResponseBody> call = downloadService.download(fileUrl);

        // enqueue is asynchronous, so downloadFile returns before any listener call.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.e("Download", "server contacted and has file");

                    // The body is read on a separate thread so that file I/O stays off the thread
                    // that runs the Retrofit callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            boolean writtenToDisk = writeResponseBodyToDisk(response
                                            .body(), savaName, context,
                                    downListened);

                            Log.e("Download", "file download was a success? "
                                    + writtenToDisk);
                        }
                    }).start();

                } else {
                    Log.e("Download", "server contact failed");
                    // A non-2xx status reports only this fixed text; the status code is not passed
                    // on.
                    downListened.error("server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Download", "error :" + t.getMessage());
                downListened.error("error :" + t.getMessage());
            }
        });
    }

    private static boolean writeResponseBodyToDisk(ResponseBody body, String savaName,
                                                   Context context, IDownListened downListened) {
        // Stays null only if the first steps throw.
        File futureStudioIconFile = null;
        try {
            File parentFile = new File(
                    ZZFileSdkUtil.getDiskCacheDir(context)
                            + "/");
            // mkdirs' result is not checked; if it fails, the FileOutputStream below throws and
            // the outer catch reports the error.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            futureStudioIconFile = new File(
                    ZZFileSdkUtil.getDiskCacheDir(context)
                            + "/" + savaName);
            // An older file with the same name is removed first, so every call writes a fresh
            // copy.
            if (futureStudioIconFile.exists()) {
                futureStudioIconFile.delete();
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // The body may not know its length, in which case contentLength is -1, so
                // process() can receive -1 as the total.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // The loop reads up to 4096 bytes per pass and ends when read returns -1. For
                // example, a 10000 byte body arrives as 4096, 4096 and 1808, with process() called
                // after each chunk at 4096, 8192 and 10000.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.w("saveFile",
                            "file download: " + fileSizeDownloaded + " of "
                                    + fileSize);
                    downListened.process(fileSizeDownloaded, fileSize);
                }

                outputStream.flush();
                // The false flag marks a freshly downloaded file, not a cached one.
                downListened.success(futureStudioIconFile.getAbsolutePath(), false);

                return true;
            } catch (IOException e) {
                downListened.error(e.toString());
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            downListened.error(e.toString());
            return false;
        }
    }

    /**
     * Same request flow as downloadFile, but writes through writeResponseBodyToDiskPic.
     */
    public static void downloadPic(String fileUrl, final Context context,
                                   final String savaName, final IDownListened downListened) {

        DownloadService downloadService = ServiceGenerator.createService(DownloadService.class);

        Call<ResponseBody> call = downloadService.download(fileUrl);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.e("Download", "server contacted and has file");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            boolean writtenToDisk = writeResponseBodyToDiskPic(response
                                            .body(), savaName, context,
                                    downListened);

                            Log.e("Download", "file download was a success? "
                                    + writtenToDisk);
                        }
                    }).start();

                } else {
                    Log.e("Download", "server contact failed");
                    downListened.error("server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Download", "error :" + t.getMessage());
                downListened.error("error :" + t.getMessage());
            }
        });
    }



    private static boolean writeResponseBodyToDiskPic(ResponseBody body, String savaName,
                                                      Context context, IDownListened downListened) {
        File futureStudioIconFile = null;
        try {
            File parentFile = new File(
                    ZZFileSdkUtil.getDiskCacheDir(context)
                            + "/image/");
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            futureStudioIconFile = new File(
                    ZZFileSdkUtil.getDiskCacheDir(context)
                            + "/image/" + savaName);
            // 图片已缓存时直接返回
            if (futureStudioIconFile.exists()) {
                // The unused body is closed so the response is released before the early return.
                body.close();
                // The true flag tells the listener the file came from the cache and nothing was
                // downloaded.
                downListened.success(futureStudioIconFile.getAbsolutePath(), true);
                return true;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.w("saveFile",
                            "file download: " + fileSizeDownloaded + " of "
                                    + fileSize);
                    downListened.process(fileSizeDownloaded, fileSize);
                }

                outputStream.flush();
                downListened.success(futureStudioIconFile.getAbsolutePath(), false);

                return true;
            } catch (IOException e) {
                // The partial file is removed, so the next call does not mistake it for a cached
                // image.
                futureStudioIconFile.delete();
                downListened.error(e.toString());
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            downListened.error(e.toString());
            return false;
        }
    }


}
