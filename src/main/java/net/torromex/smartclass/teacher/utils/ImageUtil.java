package net.torromex.smartclass.teacher.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.utils.img.AsyncImageLoader;

/**
 * Glide 3 loading and the bitmap helpers of the screens.
 */
public class ImageUtil {
    /**
     * Screen width in px, set at start; image URLs ask the server for this width ("@1080w").
     */
    public static int imageWidth;

    /**
     * A round head image, with the default head while loading and on failure.
     */
    public static void loadHeadImg(ImageView imageView, String url) {
        Context context = imageView.getContext();
        Glide.with(context).load(url).placeholder(R.mipmap.touxiang).error(R.mipmap.touxiang)
                .transform(new GlideCircleTransform(context)).dontAnimate().into(imageView);
    }

    public static void loadImgNoholder(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadImgNoholder(ImageView imageView, int resId) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    /**
     * No placeholder while loading; errorResId is shown when the load fails.
     */
    public static void loadImgNoholder(ImageView imageView, String url, int errorResId) {
        Glide.with(imageView.getContext()).load(url).error(errorResId).into(imageView);
    }

    public static void loadImg(ImageView imageView, String url, int placeholderResId, int errorResId) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholderResId).error(errorResId)
                .into(imageView);
    }

    /**
     * A black-on-white QR code of content, width by height px; null if it cannot be encoded.
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setViewBackgroundNull(View view) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }
    }

    public static void setImageDrawableNull(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The image at path, scaled down to about the screen size; null if it does not decode.
     */
    public static Bitmap createBitmapFromPath(String path, Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        try {
            return AsyncImageLoader.getImageFile(Uri.parse(path), context, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Registers a saved JPEG with the media store, so galleries list it.
     */
    public static void addImage(ContentResolver resolver, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Bitmap getImageFile(Uri uri, Context context, int targetWidth, int targetHeight) throws Exception {
        return AsyncImageLoader.getImageFile(uri, context, targetWidth, targetHeight);
    }

    /**
     * The file path behind uri: a plain or file:// path as it is, a content:// one from the media
     * store (null when it has none).
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The bitmap laid on white, so a PNG's transparent background shows white.
     */
    public static Bitmap changeColor(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
