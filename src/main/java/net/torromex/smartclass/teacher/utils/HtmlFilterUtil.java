/*
 * Turns rich HTML into plain-text previews or display-ready markup. filterMutitext and the
 * filterMutitextImg overloads replace media tags with bracketed placeholder text by regular
 * expression, fromHtml chooses between image-rendering parsing and that text replacement by
 * Android version, and the two getNewContent methods rewrite every img element through Jsoup to
 * cap its width at a percentage of the screen.
 */
package net.torromex.smartclass.teacher.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlFilterUtil {
    private static final String regEx_span = "<\\/?span[^>]*?>";
    /**
     * The paired patterns remove everything from an opening tag up to the nearest matching closing
     * tag, inner source elements and text included; the lone-tag patterns then replace opening
     * tags left without a closing tag.
     */
    private static final String regEx_video = "<video[^>]*?>[\\s\\S]*?<\\/video>";
    private static final String regEx_video2 = "<video[^>]*?>";
    private static final String regEx_audio = "<audio[^>]*?>[\\s\\S]*?<\\/audio>";
    private static final String regEx_audio2 = "<audio[^>]*?>";
    private static final String regEx_img = "<img[^>]*?>[\\s\\S]*?<\\/img>";
    private static final String regEx_img2 = "<img[^>]*?>";

    /**
     * 将富文本中的图片、视频、音频标志找出来，并且用【图片】或者【音频】【视音频】替换，并且替换掉span标签
     */
    public static String filterMutitext(String html) {
        // Both opening <span> tags and closing </span> tags are removed.
        Pattern p_span = Pattern.compile(regEx_span, Pattern.CASE_INSENSITIVE);
        Matcher m_span = p_span.matcher(html);
        html = m_span.replaceAll("");

        // Paired tags are replaced before the lone-tag patterns run, so a full video element
        // becomes one placeholder rather than one for its opening tag plus its leftover children
        // and closing tag.
        Pattern p_video = Pattern.compile(regEx_video, Pattern.CASE_INSENSITIVE);
        Matcher m_video = p_video.matcher(html);
        html = m_video.replaceAll("【视音频】");

        Pattern p_audio = Pattern.compile(regEx_audio, Pattern.CASE_INSENSITIVE);
        Matcher m_audio = p_audio.matcher(html);
        html = m_audio.replaceAll("【音频】");

        Pattern p_img = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        Matcher m_img = p_img.matcher(html);
        html = m_img.replaceAll("【图片】");

        Pattern p_video2 = Pattern.compile(regEx_video2, Pattern.CASE_INSENSITIVE);
        Matcher m_video2 = p_video2.matcher(html);
        html = m_video2.replaceAll("【视音频】");

        Pattern p_audio2 = Pattern.compile(regEx_audio2, Pattern.CASE_INSENSITIVE);
        Matcher m_audio2 = p_audio2.matcher(html);
        html = m_audio2.replaceAll("【音频】");

        Pattern p_img2 = Pattern.compile(regEx_img2, Pattern.CASE_INSENSITIVE);
        Matcher m_img2 = p_img2.matcher(html);
        html = m_img2.replaceAll("【图片】");

        //删除<p>和</p>标签
        html=html.replace("<p>","").replace("</p>","");
        return html;
    }

    /**
     * 将html中的img过滤，替换成所传的replaceStr
     */
    public static String filterMutitextImg(String html,String replaceStr){
        // Both patterns are case-insensitive, so uppercase IMG tags are replaced too; replaceStr
        // goes to Matcher.replaceAll, where $ and backslash have special meaning.
        Pattern p_img = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        Matcher m_img = p_img.matcher(html);
        html = m_img.replaceAll(replaceStr);

        Pattern p_img2 = Pattern.compile(regEx_img2, Pattern.CASE_INSENSITIVE);
        Matcher m_img2 = p_img2.matcher(html);
        html = m_img2.replaceAll(replaceStr);

        return html;
    }

    /**
     * 将html中的img过滤，替换成【图片】
     */
    public static String filterMutitextImg(String html) {
        Pattern p_img = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        Matcher m_img = p_img.matcher(html);
        html = m_img.replaceAll("【图片】");

        Pattern p_img2 = Pattern.compile(regEx_img2, Pattern.CASE_INSENSITIVE);
        Matcher m_img2 = p_img2.matcher(html);
        html = m_img2.replaceAll("【图片】");

        return html;
    }

    /**
     * 使用高版本显示图文混排，低版本出于兼容，直接将图文混排的图片替换掉
     * @param source
     * @param networkImageGetter
     * @param replaceStr 替换成的字符串
     */
    public static Spanned fromHtml(String source, NetworkImageGetter networkImageGetter, String replaceStr) {
        // On API 24 and later images are fetched through networkImageGetter; on older versions the
        // getter is unused and images become replaceStr text before Html.fromHtml parses the rest.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, networkImageGetter, null) : Html.fromHtml(HtmlFilterUtil.filterMutitextImg(source, replaceStr));
    }

    /**
     * 适配版本，版本高的显示图文混排，版本低的做处理
     * 将html中的img过滤，替换成【图片】
     * @param source
     * @param networkImageGetter
     */
    public static Spanned fromHtml(String source, NetworkImageGetter networkImageGetter) {
        // Same version split, with 【图片】 as the fixed replacement.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, networkImageGetter, null) : Html.fromHtml(HtmlFilterUtil.filterMutitextImg(source));
    }

    /***
     * 更改内容里面图片的样式，更改成百分比的，格式为当前的percent,这个百分比对应的是占屏幕宽度的比例
     * style="max-width:90%"。
     * @param html 源html
     * @param percent 修改占手机屏幕的宽度
     */
    public static String getNewContent(String html, int percent) {
        // Jsoup wraps the input in html, head and body elements, so the result is a whole document
        // rather than the original fragment.
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsByTag("img");

        for (Element element : elements) {
            // Overwrites any existing style attribute: percent 90 gives style="max-width:90%".
            element.attr("style", "max-width:" + percent + "%");
        }
        return doc.toString();
    }

    /***
     * 更改内容里面图片的样式，更改成百分比的，格式为当前的percent,这个百分比对应的是占屏幕宽度的比例
     * style="max-width:90%"。
     * 同时将图片URL记录到Map里面，key为URL，value为对应的index值，这个index值赋值给图片的id属性
     * @param html 源html
     * @param percent 修改占手机屏幕的宽度
     */
    public static String  getNewContentAndImgInfo(String html,int percent,Map<String,Integer> imgInfos,int startId) {
        Document doc = Jsoup.parse(html);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            String imageUrl = element.attr("src");
            // Images without a src still get a style and an id but no map entry.
            if (!TextUtils.isEmpty(imageUrl)){
                // A URL seen twice keeps the later id: with startId 5 and srcs a, b, a, the ids
                // are 5, 6, 7 and the map holds a=7, b=6.
                imgInfos.put(imageUrl,startId);
            }
            element.attr("style", "max-width:" + percent + "%").attr("id",""+startId);//修改宽度,id唯一即可，这里可以传入index
            // startId is a copy, so the caller learns the next free id only by counting the img
            // elements.
            startId++;
        }
        return doc.toString();
    }



}
