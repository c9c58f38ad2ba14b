package net.torromex.smartclass.teacher.utils.img;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads of images into the disk cache.
 */
public class NetOptCommonApi {

    /**
     * The cache file of url in dir, named by the MD5 of the url.
     */
    public static String url2path(String url, String dir) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5))).getPath();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves url at path; true once the whole body of a 200 answer is there. A failed download
     * leaves no file behind.
     */
    public static boolean downloadImageByURL(String url, String path) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            tmp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
