/*
 * A confirmation Dialog built from R.layout.dialog_layout, with a title, a message area and two
 * text buttons. The constructors inflate the layout, size the window and wire both buttons to
 * dismiss. The setters then change text, style, visibility or listeners by looking up views in the
 * inflated layout, so they work only after construction.
 */
package net.torromex.smartclass.teacher.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.torromex.smartclass.teacher.R;
import net.torromex.smartclass.teacher.TeacherApplication;

public class DialogUtil extends Dialog {

	private TextView btnCancel;
	private TextView btnSure;
	private Context mContext;
	/**
	 * The inflated root. Every lookup of the title, message and container goes through it.
	 */
	private View view;
	public DialogUtil(Context context) {
		// The caller's theme is used only by the third constructor. This one always uses
		// R.style.style_dialog.
		super(context,R.style.style_dialog);
		initView(context);
			
	}

	public DialogUtil(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}

	public DialogUtil(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	/**
	 * 初始化View
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		// Works before setContentView because getWindow already exists once the Dialog is
		// constructed.
		getWindow().setWindowAnimations(R.style.dialog_animation_style); // 添加动画
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_layout, null);
		setContentView(view);
		btnCancel = (TextView) view.findViewById(R.id.btn_dialog_cancel);
		btnSure = (TextView) view.findViewById(R.id.btn_dialog_sure);
		// 获取对话框所在的窗体
		Window dialogWindow = getWindow();
		// 获取窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is a fraction of the current screen width: 0.8 when isTablet is true and 0.5
		// otherwise. For example, a 1000 px wide screen gives 800 or 500. Height keeps the
		// window's existing value.
		if (TeacherApplication.isTablet()) {
			// 设置宽度
			lp.width = (int) (ScreenUtil.getCurrentScreenWidth(context) * 0.8f); // 宽度

		}else{
			lp.width = (int) (ScreenUtil.getCurrentScreenWidth(context) * 0.5f); // 宽度
		}
		// 应用属性
		dialogWindow.setAttributes(lp);

		// Runs last so both button fields are already set.
		setListner();

	}
	/**
	 * 设置确认按钮文字
	 * @param text
	 */
	public void setSureText(String text){
		btnSure.setText(text);
	}
	/**
	 * 设置取消按钮文字
	 * @param text
	 */
	public void setCancelText(String text){
		btnCancel.setText(text);
	}
	
	public void setCancelTextBackground(int resid){
		btnCancel.setBackgroundResource(resid);
	} 
	public void setCancelTextTextColor(ColorStateList csl){
		btnCancel.setTextColor(csl);
	}
	public void setCancelTextTextColor(int csl){
		btnCancel.setTextColor(csl);
	}
	public void setSureTextBackground(int resid){
		btnSure.setBackgroundResource(resid);
	}
	public void setSureTextTextColor(ColorStateList csl){
		btnSure.setTextColor(csl);
	}
	
	public void setSureTextTextColor(int csl){
		btnSure.setTextColor(csl);
	}
	

	
	
	/**
	 * 设置确认按钮文字
	 * @param resId
	 */
	public void setSureText(int resId){
		// Resolves the string through the context kept by initView, then goes through the String
		// overload.
		setSureText(mContext.getResources().getString(resId));
	}
	/**
	 * 设置取消按钮文字
	 * @param resId
	 */
	public void setCancelText(int resId){
		setCancelText( mContext.getResources().getString(resId));
	}
	
	/**
	 * Default behaviour only. setCancelButtonListner and setSureButtonListner replace these
	 * listeners, so a replacement must call dismiss itself if the dialog should close.
	 */
	private void setListner(){
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}
	/**
	 * 设置消息内容
	 * @param msg 消息
	 */
	public void setMessage(String msg){
		setMessage(msg, false);
	}
	
	/**
	 * 
	 * @param msg 消息
	 * @param isCenter 是否居中
	 */
	public void setMessage(String msg, boolean isCenter){
		// isCenter can set CENTER but never resets it, so passing false keeps whatever gravity was
		// set earlier.
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		if(isCenter){
			tvMsg.setGravity(Gravity.CENTER);
		}
		tvMsg.setText(msg);
	}
	/**
	 * 消息内容是否显示
	 * @param enable true 显示
	 */
	public void setMessageEnable(boolean enable){
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		if(enable){
			tvMsg.setVisibility(View.VISIBLE);
		} else {
			tvMsg.setVisibility(View.GONE);
		}
	}
	

	
	public void setMessageContextStyple(){
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		tvMsg.setGravity(Gravity.CENTER);
	}
	
	/**
	 * 设置消息
	 * @param resid 消息资源id
	 */
	public void setMessage(int resid){
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		tvMsg.setText(resid);
	}
	
	/**
	 * 向消息内容区域注入视图View
	 * 
	 * @param view
	 * 
	 */
	public void setMessageView(View view) {

		// The parameter shadows the field, so this.view is needed to search the inflated layout
		// rather than the passed view.
		LinearLayout tvMsgContainer = (LinearLayout) this.view
				.findViewById(R.id.ll_dialog_msg_container);
		// Clearing first keeps at most one injected view in the container. setView does the same
		// thing.
		tvMsgContainer.removeAllViews();
		tvMsgContainer.addView(view);
	}
	
	/**
	 * 向消息内容区域LinearLayout中注入View<br>
	 * 该方法<b><font color="#ff0000">**会完全清除**</font></b>消息内容区域原始内容
	 * 
	 * @param inflateView
	 * 
	 */
	public void setView(View inflateView) {

		LinearLayout tvMsgContainer = (LinearLayout) view
				.findViewById(R.id.ll_dialog_msg_container);
		tvMsgContainer.removeAllViews();
		tvMsgContainer.addView(inflateView);
	}
	
	
	/**
	 * 设置内容样式
	 * @param resid
	 */
	public void setMsgStyle(int resid){
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		tvMsg.setTextAppearance(mContext, resid);
	}
	/**
	 * 设置标题
	 * @param msg 标题的内容
	 */
	public void setTitle(String msg){
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		// Setting a title always makes the title visible, even after setTitleEnable(false).
		setTitleEnable(true);
		tvTitle.setText(msg);
	}
	
	@Override
	public void setTitle(int resId) {
		// Overrides Dialog.setTitle(int) so that resource titles also reach the custom title view.
		String msg = mContext.getResources().getString(resId);
		setTitle(msg);
	}
	
	/**
	 * 标题是否显示
	 * @param enable true
	 */
	public void setTitleEnable(boolean enable){
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		if(enable){
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
	}
	/**
	 * 取消按钮是否显示
	 * @param enable true显示
	 */
	public void setCancelButtonEnable(boolean enable){
		btnCancel.setVisibility(enable?View.VISIBLE:View.GONE);
	}
	/**
	 * 确认按钮是否显示
	 * @param enable true显示
	 */
	public void setSureButtonEnable(boolean enable){
		btnSure.setVisibility(enable?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 设置取消按钮监听
	 * @param lisnter 监听事件
	 */
	public void setCancelButtonListner(android.view.View.OnClickListener lisnter){
		btnCancel.setOnClickListener(lisnter);
	}
	/**
	 * 设置确认按钮监听
	 * @param lisnter 监听事件
	 */
	public void setSureButtonListner(android.view.View.OnClickListener lisnter){
		btnSure.setOnClickListener(lisnter);
	}
	
	
	
}
