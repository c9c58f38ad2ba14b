/*
 * Maps a file extension to an attachment icon resource, and turns a null or empty string into "";
 * both are static helpers with no shared state.
 */
package net.torromex.smartclass.teacher.homework;

import android.text.TextUtils;

import net.torromex.smartclass.teacher.R;

public class HomeworkUtils {

    public static int getHomeworkAttachmentIcon(String ext) {
        int resId = R.mipmap.wz;
        if (!TextUtils.isEmpty(ext)) {
            // Each branch asks whether ext is a substring of the literal list. For example, "docx"
            // is not in "pdf" or "ppt,pptx" but is in "doc,docx", so it gets the word icon.
            // Matching is case-sensitive, so "PDF" falls through to the default.
            if ("pdf".contains(ext)) {
                resId = R.mipmap.pdf;
            } else if ("ppt,pptx".contains(ext)) {
                resId = R.mipmap.ppt;
            } else if ("doc,docx".contains(ext)) {
                resId = R.mipmap.word;
            } else if ("xls,xlsx".contains(ext)) {
                resId = R.mipmap.excel;
            } else if ("zip".contains(ext)) {
                resId = R.mipmap.zip;
            } else if ("rar".contains(ext)) {
                resId = R.mipmap.rar;
            } else {
                resId = R.mipmap.wz;
            }
        }
        return resId;
    }

    public static String getRealString(String checkStr) {
        if (TextUtils.isEmpty(checkStr)) {
            return "";
        } else {
            return checkStr;
        }
    }
}
