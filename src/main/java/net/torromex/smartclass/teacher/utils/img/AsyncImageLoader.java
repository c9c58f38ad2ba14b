/*
 * Loads bitmaps from http URLs, local paths or content URIs, keeping downloaded files in a
 * directory on external storage and decoded bitmaps in BitmapCache. An http URL is mapped to a
 * file path by NetOptCommonApi.url2path, downloaded there once, then decoded by getImageFile with
 * optional downsampling. loadImageFromUrl is the common path under the asynchronous loaders, which
 * decode on the RxJava io scheduler and deliver results on the main thread. Download-only and
 * trimming work runs on ThreadUtil's pool. The static clear and size methods act on that directory
 * by file count, oldest modification time first.
 */
package net.torromex.smartclass.teacher.utils.img;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AsyncImageLoader {

    public static final String CACHES_HALL_MARKET = Environment.getExternalStorageDirectory() + "/smartClass/caches/";
    /**
     * This empty .nomedia file keeps Android's media scanner from listing the cached images in
     * galleries.
     */
    public static final String CACHES_HALL_MARKET_AVOID_MEDIA_SCAN = CACHES_HALL_MARKET + "/.nomedia";
    /**
     * Keys differ by caller: url+height+width in loadDrawable, the bare url in
     * loadDrawableInTherad, url+"00" in loadDrawableFromCache, so loadDrawable with height 0 and
     * width 0 shares entries with the cache-only loader.
     */
    private BitmapCache imageCache;

    public AsyncImageLoader() {
        imageCache = BitmapCache.getInstance();
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable,
                         String imageUrl
        );
    }

    /**
     * Returns a cached bitmap at once; on a miss it returns null, decodes on the io scheduler and
     * calls imageCallback on the main thread, with null if loading failed. On a hit the callback
     * is not called, so callers must use the return value as well.
     */
    public Bitmap loadDrawable(final Context ctx, final String imageUrl,
                               final ImageCallback imageCallback,
                               final int height,
                               final int width) {
        Bitmap resultBm = null;

        if (null == imageUrl) {
            resultBm = null;
        } else {
            // For "a.jpg" with height 80 and width 60 the key is "a.jpg8060".
            final String cachekey = imageUrl + height + width;
            if (null != imageCache.getBitmap(cachekey)) {
                resultBm = imageCache.getBitmap(cachekey);
            } else {
                Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        Bitmap bitmap = loadImageFromUrl(ctx, imageUrl, height, width);
                        subscriber.onNext(bitmap);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Bitmap>() {
                            @Override
                            public void call(Bitmap bitmap) {
                                // Only non-null bitmaps are cached, so a failed load is tried
                                // again on the next call.
                                if (null != bitmap) {
                                    imageCache.putBitmap(cachekey, bitmap);
                                }
                                if (null != imageCallback) {
                                    imageCallback.imageLoaded(bitmap, imageUrl);
                                }

                            }
                        });

            }
        }

        return resultBm;

    }


    /**
     * 在当前线程中下载显示,不要在ui线程用,只在后台线程使用,否则会造成ANR
     */
    public Bitmap loadDrawableInTherad(final Context ctx, final String imageUrl) {
        Bitmap resultBm = null;

        if (null == imageUrl) {
            resultBm = null;
        } else {
            if (null != imageCache.getBitmap(imageUrl)) {
                resultBm = imageCache.getBitmap(imageUrl);
            } else {// 从服务器或本地下载
                // Height and width 0 make getImageFile decode at full size; the result is cached
                // under the bare URL, a key loadDrawable never builds.
                resultBm = loadImageFromUrl(ctx, imageUrl, 0, 0);
                if (null != resultBm) {
                    imageCache.putBitmap(imageUrl, resultBm);
                }

            }
        }

        return resultBm;
    }


    /**
     * 只从网络下载图片
     */
    public void loadDrawableFromNet(final Context ctx, final String url) {
        // Work starts only on a missing cache entry, and the task just writes the file to disk;
        // nothing is decoded or put in imageCache, so a later loadDrawableFromCache or
        // loadImageFromUrl reads the file without downloading.
        if (null == imageCache.getBitmap(url)) {
            // The Thread is used only as a Runnable: a pool thread runs it, and it is never
            // started itself.
            final Thread t = new Thread() {
                @Override
                public void run() {
                    // Non-http URLs, such as local paths, do nothing here.
                    if (null != url && url.toLowerCase().startsWith("http")) {
                        String path = NetOptCommonApi.url2path(url, CACHES_HALL_MARKET);
                        File pic = new File(path);
                        if (!pic.exists()) {
                            checkDirectory();
                            NetOptCommonApi.downloadImageByURL(url, path);
                        }
                    }
                }
            };
            ThreadUtil.executeThread(t);
        }
    }


    /**
     * 只从本地缓存加载图片
     */
    public void loadDrawableFromCache(final Context ctx, final String imageUrl,
                                      final ImageCallback imageCallback) {
        // The "00" suffix matches loadDrawable's key for height 0 and width 0, which is the
        // full-size decode done below.
        final String cachekey = imageUrl + "00";
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = imageCache.getBitmap(cachekey);
                if (bitmap == null) {
                    String path = NetOptCommonApi.url2path(imageUrl, CACHES_HALL_MARKET);
                    File pic = new File(path);
                    // Only an existing file is decoded, so loadImageFromUrl never downloads here;
                    // a missing file gives the callback null.
                    if (pic.exists()) {
                        bitmap = loadImageFromUrl(ctx, imageUrl, 0, 0);
                    }
                }
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (null != bitmap)
                            imageCache.putBitmap(cachekey, bitmap);
                        if (null != imageCallback)
                            imageCallback.imageLoaded(bitmap, imageUrl);
                    }
                });
    }


    public static Bitmap loadImageFromUrl(final Context ctx, String fileurl, int height, int width) {
        String path = fileurl;
        if (fileurl != null && fileurl.toLowerCase().startsWith("http")) {
            path = NetOptCommonApi.url2path(fileurl, CACHES_HALL_MARKET);
            File pic = new File(path);
            if (!pic.exists()) {
                checkDirectory();
                // A failed download returns null before any decode is tried.
                boolean result = NetOptCommonApi.downloadImageByURL(fileurl, path);
                if (!result)
                    return null;
            }
        }

        Bitmap bm = null;
        try {

            bm = getImageFile(Uri.parse(path), ctx, width, height);
            // On a null decode the file is deleted only when path differs from fileurl, meaning it
            // is a downloaded copy, and its header also fails to decode; a caller's own local file
            // is never removed.
            if (null == bm) {
                Log.e("AsyncImageLoader", "图片文件被损坏 null");
                // Removing the unreadable downloaded file lets the next call download it again.
                if (!path.equals(fileurl) && !hasImageBounds(path)) {
                    FileUtils.deleteFile(path);
                }
            }
        } catch (OutOfMemoryError error) {
            Log.e("AsyncImageLoader", "Out of memory", error);
            // The error is swallowed and bm stays null, so callers see it as an ordinary load
            // failure.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Decodes only the header; Android sets outWidth and outHeight to -1 when it cannot, so a
     * non-positive size marks the file as unreadable.
     */
    private static boolean hasImageBounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    /**
     * Decodes at full size when either target is 0; otherwise it reads the bounds first and picks
     * inSampleSize from the longer side. For a 1200x800 image with targets 300x300 the width is
     * longer, so scale is round(1200/300) = 4 and the result is about 300x200.
     */
    public static Bitmap getImageFile(Uri contentUri, Context ctx, int targetWidth, int targetHeight) throws Exception {
        Bitmap bm = null;
        try {
            if (contentUri == null) {
                return null;
            }

            if (targetWidth != 0 && targetHeight != 0) {
                ContentResolver cr = ctx.getContentResolver();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four and has no alpha; it applies
                // only to this scaled branch.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inJustDecodeBounds = true;

                if (contentUri.toString().startsWith("content://")) {
                    InputStream boundsIs = cr.openInputStream(contentUri);
                    try {
                        BitmapFactory.decodeStream(boundsIs,
                                null, opts);
                    } finally {
                        if (null != boundsIs) {
                            boundsIs.close();
                        }
                    }
                } else {
                    BitmapFactory.decodeFile(contentUri.toString(), opts);
                }
                int scale = 1;
                int imWidth = opts.outWidth;
                int imHeight = opts.outHeight;
                if (targetWidth != 0 && targetHeight != 0) {
                    if (imWidth > imHeight) {
                        scale = Math.round((float) imWidth / (float) targetWidth);
                    } else {
                        scale = Math
                                .round((float) imHeight / (float) targetHeight);
                    }
                    // A source under half the target, e.g. 100 against 300, rounds to 0 and is
                    // raised to 1 for a full-size decode; failed bounds of -1 also end up here.
                    if (scale == 0) {
                        scale = 1;
                    }
                }

                opts.inJustDecodeBounds = false;
                // Android rounds inSampleSize down to a power of two, so a scale of 3 decodes at
                // half size.
                opts.inSampleSize = scale;

                Bitmap tmpBmp = null;
                if (contentUri.toString().startsWith("content://")) {
                    InputStream is = cr.openInputStream(contentUri);
                    try {
                        tmpBmp = BitmapFactory.decodeStream(
                                is, null, opts);
                    } finally {
                        if (null != is) {
                            is.close();
                        }
                    }
                } else {
                    FileInputStream fis = new FileInputStream(new File(contentUri.toString()));
                    try {
                        tmpBmp = BitmapFactory
                                .decodeStream(fis, null, opts);
                    } finally {
                        fis.close();
                    }
                }
                if (null != tmpBmp) {
                    bm = tmpBmp;
                }
            } else {
                // This full-size path reads contentUri as a plain file path.
                Bitmap tmpBmp = BitmapFactory.decodeFile(contentUri.toString());
                if (null != tmpBmp) {
                    bm = tmpBmp;
                } else {
                    bm = null;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        return bm;
    }


    private static void checkDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Creates the cache directory and its .nomedia marker before a download writes into it; an
     * IOException is only logged.
     */
    private static void checkDirectory() {
        try {
            File dir = new File(CACHES_HALL_MARKET);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            File nomediaFile = new File(CACHES_HALL_MARKET_AVOID_MEDIA_SCAN);
            if (!nomediaFile.exists()) {
                nomediaFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the trim on a pool thread once the directory holds more than 100 entries, keeping
     * roughly the newest 50.
     */
    public static void clearSDCache() {
        Thread t = new Thread() {
            @Override
            public void run() {
                clearSDfile(CACHES_HALL_MARKET, 100, 50);
            }
        };
        ThreadUtil.executeThread(t);
    }

    /**
     * Puts the oldest first.
     */
    private static class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo file1, FileInfo file2) {
            // Compares with < and == instead of subtracting, so the long difference never has to
            // fit an int.
            return file1.lastModified < file2.lastModified ? -1
                    : (file1.lastModified == file2.lastModified ? 0 : 1);
        }
    }

    /**
     * 文件数超过max时,按修改时间从旧到新删除文件
     */
    private static void clearSDfile(String filePath, int max, int retain) {
        try {
            File f = new File(filePath);
            // listFiles is null when the directory is missing or cannot be read, which skips
            // trimming.
            File[] files = f.listFiles();
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            int count;
            if (files != null && (count = files.length) > max) {
                for (int i = 0; i < count; i++) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.file = files[i];
                    // Each lastModified is read once, so the sort works on fixed values.
                    fileInfo.lastModified = files[i].lastModified();
                    fileList.add(fileInfo);
                }
                Collections.sort(fileList, new FileComparator());
                int counts = 0;
                // Deletion stops once counts exceeds delNum, so delNum + 1 files go: with 120
                // entries and retain 50, delNum is 70 and 71 files are deleted.
                int delNum = count - retain;
                for (FileInfo info : fileList) {
                    if (counts > delNum) {
                        return;
                    }
                    // .nomedia is skipped and not counted, so it stays and the count covers the
                    // other files only.
                    if (!info.file.getName().equals(".nomedia")) {
                        info.file.delete();
                        counts++;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clearCache() {
        // With max and retain both 30, trimming starts at 31 entries; 40 entries give delNum 10
        // and delete the 11 oldest.
        clearSDfile(CACHES_HALL_MARKET, 30, 30);
    }

    /**
     * Reports MiB, e.g. 5,242,880 bytes gives 5.0; the result is 0 when the directory holds 30
     * entries or fewer.
     */
    public static float getCacheSize() {
        long sdcache = getFileSize(CACHES_HALL_MARKET, 30);
        return sdcache / (1024.0f * 1024.0f);
    }

    /**
     * 文件数超过max时,统计最旧的若干文件的总大小
     *
     * @param filePath 文件路径
     * @param max      总个数
     */
    private static long getFileSize(String filePath, int max) {
        long size = 0;
        try {
            File f = new File(filePath);
            File[] files = f.listFiles();
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            int count;
            if (files != null && (count = files.length) > max) {
                for (int i = 0; i < count; i++) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.file = files[i];
                    fileInfo.lastModified = files[i].lastModified();
                    fileList.add(fileInfo);
                }
                Collections.sort(fileList, new FileComparator());
                int counts = 0;
                // Same sort and stop rule as clearSDfile with retain equal to max, so the sum
                // covers the delNum + 1 oldest files, those clearCache deletes.
                int delNum = count - max;
                for (FileInfo info : fileList) {
                    if (counts > delNum) {
                        return size;
                    }
                    if (!info.file.getName().equals(".nomedia")) {
                        size += info.file.length();
                        counts++;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Pairs a file with the modification time read before sorting.
     */
    private static class FileInfo {
        public File file;

        public long lastModified;
    }

}
