/*
 * Shows a full-width white bar with centred black text at the bottom of an activity, set up from a
 * JSON string. The static field holds the one popup. showWindow does nothing while that field is
 * set, and hideWindow dismisses the popup and clears the field so that a later call can build a
 * new one. The height, text size and offset are read as dp and converted to pixels.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;

public class GameVnView {

	/**
	 * This is null when no popup has been created or after one is hidden.
	 */
	private static PopupWindow hideWindow = null;

	/** 展示窗口 */
	public static void showWindow(final Activity context, final String vnInfo) {

		try {

			if (context == null || TextUtils.isEmpty(vnInfo)) {
				return;
			}

			// This stops duplicate popups. It stays in force until hideWindow clears the field.
			if (hideWindow != null) {
				return;
			}

			// Invalid JSON throws here and is caught by the outer catch, so nothing is shown.
			// Missing keys fall back to the defaults below, and a missing "text" gives an empty
			// string.
			final JSONObject vnMap = new JSONObject(vnInfo);

			/** 背景 */
			{

				final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout hideLayout = new LinearLayout(context);
				hideLayout.setMinimumHeight(dp2px(context, vnMap.optInt("l_m_height", 40)));
				hideLayout.setBackgroundColor(Color.WHITE);
				hideLayout.setGravity(Gravity.CENTER);
				lp.gravity = Gravity.CENTER;
				hideLayout.setLayoutParams(lp);

				TextView cnTex = new TextView(context);
				cnTex.setGravity(Gravity.CENTER);
				cnTex.setTextColor(Color.BLACK);
				cnTex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vnMap.optInt("text_size", 10));
				cnTex.setText(vnMap.optString("text"));

				hideLayout.addView(cnTex);

				/** 窗口 */
				hideWindow = new PopupWindow(hideLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Colour 0 is fully transparent.
				hideWindow.setBackgroundDrawable(new ColorDrawable(0));
				hideWindow.setClippingEnabled(false);
				hideWindow.update();
				hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

			}

			final View view = context.getWindow().getDecorView();
			if (view == null) {
				return;
			}

			try {
				// With Gravity.BOTTOM, the y offset lifts the bar above the bottom edge (12 dp by
				// default).
				hideWindow.showAtLocation(view, Gravity.BOTTOM, 0, dp2px(context, vnMap.optInt("p_y_location", 12)));
			} catch (Throwable e) {
				// The field is cleared so that a later showWindow call can try again.
				hideWindow = null;
				return;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/** 隐藏窗口 */
	public static void hideWindow() {
		try {

			if (hideWindow != null) {
				hideWindow.dismiss();
				hideWindow = null;
			}

		} catch (Throwable e) {

		}
	}

	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel. For example, 12 dp at density 2.625 gives 31.5 + 0.5 = 32.
	 */
	private static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
