/*
 * Builds a custom toast from the tips layout, puts the given text in its text view and shows it
 * near the top of the screen through ToastUtils. The layout is inflated from the given context,
 * while the Toast itself is built on the application context.
 */
package com.jaltano.bn.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 登录成功提示，自定义Toast
 */
public class BnLoginSuccessTipsToast {
	
	/**
	 * 显示Toast提示
	 * @param context	上下文
	 * @param text		显示文本
	 * @param time		显示的时长
	 */
	public void show(Context context, String text, long time) {
		//创建一个Toast的对象
		Toast toast = new Toast(context.getApplicationContext());
		//加载我们的布局文件
		View view = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.dialogFragmentTips), null);
		//得到布局文件里面的TextView
		TextView tv = (TextView) view.findViewById(UIManager.getID(context, BnR.Id.tvYh));
		// Null or empty text shows nothing. The time maps to one of Toast's two presets: 3000
		// gives LENGTH_LONG, while 2000 or less gives LENGTH_SHORT.
		if (!TextUtils.isEmpty(text)) {
			//给我们的TextView设置我们要显示的文本信息
			tv.setText(text);
			//设置Toast的view
			toast.setView(view);
			//设置Toast显示的时间，可以是长显示，也可以是短显示
			toast.setDuration(time > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			//设置显示的位置
			toast.setGravity(Gravity.TOP, 0, 36);
			//显示出来
			ToastUtils.show(toast);
		}
	}
}
