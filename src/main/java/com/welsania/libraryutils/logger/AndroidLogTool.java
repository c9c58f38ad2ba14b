package com.welsania.libraryutils.logger;

import android.util.Log;

public class AndroidLogTool implements LogTool {

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
