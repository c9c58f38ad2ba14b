/*
 * A ViewPager whose swiping can be switched off at runtime with setScrollSwitch. Scrolling is
 * enabled by default.
 */
package net.torromex.smartclass.teacher.classcontrol;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JWViewPage extends ViewPager{

	private boolean isCanScroll = true;

	public JWViewPage(Context context){
		super(context);
	}

	public JWViewPage(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	//设置滚动开关
	public void setScrollSwitch(boolean isCan){
		this.isCanScroll = isCan;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		//0.判断开关
		if(isCanScroll){
			return super.onTouchEvent(ev);
		} else {
			// When scrolling is off, the touch is consumed without any paging happening.
			return true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// Returning false while scrolling is off leaves touches to the child pages.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}
}
