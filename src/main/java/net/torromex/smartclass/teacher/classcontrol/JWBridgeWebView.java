/*
 * A jsbridge BridgeWebView whose own touch handling is disabled: onTouchEvent always returns
 * false, so no touch is consumed here and each one goes back to the parent views.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class JWBridgeWebView extends BridgeWebView {

	public JWBridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JWBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JWBridgeWebView(Context context) {
		super(context);
	}

	// 不处理Touch事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
