package com.welsania.libraryutils.logger;

/**
 * Where Logger writes its lines.
 */
public interface LogTool {

    void d(String tag, String message);

    void e(String tag, String message);
}
