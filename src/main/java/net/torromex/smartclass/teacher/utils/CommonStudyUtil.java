/*
 * Stateless helpers for the study screens: a camera probe, status and count formatting, array
 * lookups, file name and extension parsing with type codes, punctuation normalisation, playback
 * time formatting, and authority checks. It also builds menu item maps from resource arrays. Each
 * method works only on its arguments and the given Context's resources.
 */
package net.torromex.smartclass.teacher.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonStudyUtil {
    /**
     * 检测当前系统摄像头是否可用
     *
     * @return true 可用,false 不可用
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Opening the camera and writing its own parameters back shows whether it can really
            // be used. Any exception means unusable, and a camera that did open is released so
            // other code can open it.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * 开课状态
     *
     * @param startStatus start_status
     */
    public static String getStartStatus(int startStatus) {
        // Codes other than 1, 2 or 3 yield an empty string.
        String strStartStatus = "";
        if (1 == startStatus) {
            strStartStatus = "开课中";
        } else if (2 == startStatus) {
            strStartStatus = "未开课";
        } else if (3 == startStatus) {
            strStartStatus = "已结束";
        }
        return strStartStatus;
    }

    /**
     * 学生人数
     *
     * @param studentCount student_count
     */
    public static String getStudentCount(int studentCount) {
        String strStudentCount = "";

        if (studentCount < 10000) {
            strStudentCount = studentCount + "";
        } else if (studentCount >= 10000) {
            // Integer division drops the remainder, e.g. 25000 becomes "2万" and 19999 becomes
            // "1万".
            strStudentCount = studentCount / 10000 + "万";
        }
        return strStudentCount;
    }

    /**
     * 数组indexOf（兼容低版本）
     *
     * @param array 数组
     * @param str   字段
     */
    public static int getStringIndex(String[] array, String str) {
        // The whole array is scanned, so with duplicates the last matching index wins; -1 means no
        // match. str must be non-null.
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (str.equals(array[i])) {
                index = i;
            }
        }
        if (index < 0) {
            index = -1;
        }
        return index;
    }

    /**
     * 获取数组索引值作为控件选择位置
     */

    public static int getSelectIndex(String[] array, String str) {
        // Unlike getStringIndex, a missing value gives 0, so the first option is selected;
        // duplicates also resolve to the last match.
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (str.equals(array[i])) {
                index = i;
            }
        }
        return index;
    }

    // 从路径中截取不含扩展名的文件名
    public static String getFileName(String url) {
        // url must contain a '.' after its last '/'. Example: "/a/b/c.mp4" gives the prefix
        // "/a/b/c" of length 6, then substring(5, 6) is "c".
        String fileName = url.substring(0, url.lastIndexOf("."));
        return url.substring(url.lastIndexOf("/") + 1, fileName.length());
    }



    /**
     * 获取文件格式
     */
    public static String getFileFormat(String url) {

        // Returns everything after the last '.'; with no '.', lastIndexOf is -1 and the whole
        // string is returned.
        String fileFormat = url.substring(url.lastIndexOf(".") + 1, url.length());
        return fileFormat;
    }



    public static boolean isImage(String fileFormat) {
        String[] allowTypes = new String[]{
                "jpeg", "jpg", "png", "gif", "bmp"
        };
        // Matching is by substring after lower-casing, so "JPG" counts as an image, and so does
        // any extension containing an allowed type.
        Boolean CanUploaded = isValid(fileFormat.toLowerCase(), allowTypes);
        return CanUploaded;
    }

    public static boolean isVideo(String fileFormat) {
        String[] allowTypes = new String[]{
                "mp4", "rm", "rmvb", "mpg", "mpeg", "3gp",
                "mov", "avi", "mkv", "flv"
        };
        // Substring matching means "rm" also accepts any extension that contains it, e.g. "rmvb".
        Boolean CanUploaded = isValid(fileFormat.toLowerCase(), allowTypes);
        return CanUploaded;
    }
    /**
      *获取文件格式
     */
    public static int getMyFileFormat(String url) {
        // Checks run in this order and the first hit wins. Example: "x/lesson.PPTX" gives "pptx",
        // which is neither image nor video and does not end with pdf, ppt or doc, so it returns 7.
        // Unknown extensions return 0.
        String fileFormat = url.substring(url.lastIndexOf(".") + 1, url.length());
        int fileType = 0;
        if (isImage(fileFormat)) {
            fileType = 2;
        } else if (isVideo(fileFormat)) {
            fileType = 3;
        } else if (fileFormat.toLowerCase().endsWith("pdf")) {
            fileType = 4;
        } else if (fileFormat.toLowerCase().endsWith("ppt")) {
            fileType = 5;
        } else if (fileFormat.toLowerCase().endsWith("doc")) {
            fileType = 6;
        }else if (fileFormat.toLowerCase().endsWith("pptx")){
            fileType = 7;
        }else if (fileFormat.toLowerCase().endsWith("docx")){
            fileType = 8;
        } else {
            fileType = 0;
        }
        return fileType;
    }
    /**
     * 支持的格式
     *
     * @param contentType 判断的类型
     * @param allowTypes  允许的类型
     */
    public static boolean isValid(String contentType, String... allowTypes) {
        // Null or empty input is never valid; otherwise the method returns true as soon as any
        // allowed type appears anywhere inside contentType.
        if (contentType == null || "".equals(contentType)) {
            return false;
        }
        for (String type : allowTypes) {
            if (contentType.indexOf(type) > -1) {
                return true;
            }
        }
        return false;
    }
    /**
     * 功能：字符串过滤
     *
     * @param str
     *            被过滤的字符串
     * @return 过滤仍【】之后的字符串
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {

        /*****
         * 过滤中文形式的符号
         ****/
        str =   str.replaceAll("【","[").replaceAll("】","]")
                .replaceAll("！","!").replaceAll("？","?")
                .replaceAll("，",",").replaceAll("。",".");

        // The listed brackets are deleted outright, and trim then strips leading and trailing
        // whitespace.
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 拼装 RainBox ip 地址
     *
     * @return String rainBoxIp 地址
     */
    public static String getRainBoxIp(String rainBoxIp) {
        int indexof = 0;
        String strallow = "/";
        // rainBoxIp must be non-empty. Only its last character is checked, and '/' is appended
        // when it is missing, e.g. "host:80" becomes "host:80/".
        String lastChar = rainBoxIp.substring(rainBoxIp.length() - 1, rainBoxIp.length());
        indexof = lastChar.indexOf(strallow);
        if (indexof == -1) {
            rainBoxIp = rainBoxIp + "/";
        }
        return rainBoxIp;
    }

    // ToDBC()全角转半角
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Code 12288 maps to 32, and codes strictly between 65280 and 65375 move down by
            // 65248, e.g. 65281 becomes 33. All other characters are kept.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 获取自学中心提示
     */
    public static String getStudyTimeTips(long time) {
        // Returns HTML font markup, so the caller has to render it as HTML for the colours to
        // show.
        String StudyTimeTips = "<font  color=\"#EFEFEF\">您上次学习到</font>" + " " + "<font  color=\"#FFDA44\">" + generateTime(time) + "</font>" + " " + "<font  color=\"#EFEFEF\">正在续播</font>";
        return StudyTimeTips;
    }

    /**
     * 获取自学中心时间
     */
    public static String generateTime(long time) {
        // Milliseconds are truncated to whole seconds, e.g. 3725000 ms is 3725 s, which gives
        // 01:02:05. Hours do not wrap at 24.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /*
    * 是否有课程复盘权限
    *
    * boolean
    * */
    public static boolean isAuthorityByCourseReview(String[] authorityList){
        boolean flag = false;

        // authorityList must be non-null. The loop checks every entry and gives true if any entry
        // equals the authority string exactly; the next three methods work the same way.
        for(int i = 0; i < authorityList.length; i++){
            if ("app:courseReview".equals(authorityList[i])){
                flag = true;
            }
        }
        return flag;
    }
    /*
    * 是否有公开课权限
    *
    * boolean
    * */
    public static boolean isAuthorityByPublicCourse(String[] authorityList){
        boolean flag = false;

        for(int i = 0; i < authorityList.length; i++){
            if ("app:publicCourse".equals(authorityList[i])){
                flag = true;
            }
        }
        return flag;
    }

    /*
    * 是否有群组集体备课权限
    *
    * boolean
    * */
    public static boolean isAuthorityByCourseSquare(String[] authorityList){
        boolean flag = false;

        for(int i = 0; i < authorityList.length; i++){
            if ("app:courseSquare".equals(authorityList[i])){
                flag = true;
            }
        }
        return flag;
    }

    /*
    * 是否有混合班权限
    *
    * boolean
    * */
    public static boolean isAuthorityByMixMode(String[] authorityList){
        boolean flag = false;

        for(int i = 0; i < authorityList.length; i++){
            if ("app:mixMode".equals(authorityList[i])){
                flag = true;
            }
        }
        return flag;
    }
    /**
     * Appends one map per icon to itemList, with keys menuIcon and menuName. The icon array's
     * length drives the loop, so the name array needs at least that many entries; an entry that is
     * not a resource gives -1.
     */
    public static void getMenuArray(Context context, int arrayNames, int arraysIcons, List<Map<String, Object>> itemList) {
        String[] itemNames = context.getResources().getStringArray(arrayNames);
        TypedArray arrays = context.getResources().obtainTypedArray(arraysIcons);

        int len = arrays.length();
        int[] resIdArray = new int[len];
        for (int i = 0; i < len; i++) {
            resIdArray[i] = arrays.getResourceId(i, -1);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("menuIcon", resIdArray[i]);
            map.put("menuName", itemNames[i]);
            itemList.add(map);
        }
        // The TypedArray has to be recycled after use so its storage can be reused.
        arrays.recycle();
    }
}
