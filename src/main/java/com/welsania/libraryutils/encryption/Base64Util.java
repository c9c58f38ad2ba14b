package com.welsania.libraryutils.encryption;

import android.util.Base64;

public class Base64Util {

    /**
     * The bytes of Base64 text; throws IllegalArgumentException when it is not Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
