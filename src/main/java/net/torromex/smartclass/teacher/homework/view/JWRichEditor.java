/*
 * Extends the web-based RichEditor so that inserted images can later be removed by element id, and
 * so that link clicks never navigate away. The imgIds map, created empty by initImgIds, ties an
 * image url to its id. insertDeleteImageJS must run in the loaded page before deleteImage, because
 * it defines the RE.deleteImage script function that deleteImage calls.
 */
package net.torromex.smartclass.teacher.homework.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

/**
 * 重写的富文本编辑器，支持按id删除图片
 */

public class JWRichEditor extends RichEditor {
	public JWRichEditor(Context context) {
		super(context);
	}

	public JWRichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JWRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public int startImgId;
	public Map<String, Integer> imgIds;

	public Map<String, Integer> initImgIds() {
		// Gives a value from 1 to 10000, because Math.random() is below 1 and the cast truncates.
		// For example, 0.5 gives 5001.
		startImgId = (int) (1 + Math.random() * 10000);
		imgIds = new HashMap<>();
		return imgIds;
	}


	public void setJWWebViewClient() {
		setWebViewClient(new JWWebViewClient());
	}

	public void insertEnter() {
		exec("javascript:RE.insertHTML('<br></br>');");
	}

	@Override
	public void insertImage(String url, String alt) {
		exec("javascript:RE.prepareInsert();");
		exec("javascript:RE.insertImage('" + url + "', '" + alt + "');");
		// Re-prepares the insert point after the image and adds a line break, so each image is
		// followed by a fresh line.
		exec("javascript:RE.prepareInsert();");
		exec("javascript:RE.insertHTML('<br></br>');");
	}

	public void insertDeleteImageJS() {
		this.loadUrl(
				"javascript:(RE.deleteImage = function(id) { document.getElementById(id).parentNode.removeChild(document.getElementById(id));})");
	}

	public void deleteImage(String url) {
		// Does nothing unless the map exists, the url is non-empty and present, and its id is
		// positive. The entry is removed afterwards, so deleting the same url a second time has no
		// effect.
		if (imgIds != null && !TextUtils.isEmpty(url) && imgIds.containsKey(url) && imgIds.get(url) >0) {
			deleteImage(imgIds.get(url));
			imgIds.remove(url);
		}
	}

	public void deleteImage(int id) {
		// The id is quoted as a string so that it matches the element id looked up by
		// getElementById.
		exec("javascript:RE.deleteImage('" + id + "');");
	}

	//重写RichEditor中EditorWebViewClient，拦截所有链接跳转
	public class JWWebViewClient extends EditorWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The parent handler still runs, but returning true stops the web view from loading
			// any url itself.
			super.shouldOverrideUrlLoading(view, url);
			return true;
		}
	}
}
