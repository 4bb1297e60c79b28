/*
 * Turns the play-limit callbacks into visitor countdown actions on a RealNameManager. A reminder
 * builds a dialog message from the visitor's hour limit and the minutes played, then shows it
 * through the manager. Reaching the limit stops the countdown and then shows the expired dialog.
 */
package com.jaltano.bn.verifyname;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.jaltano.sdk.utils.BnSdkStateManager;

final class CountdownListener implements PlayLimitCallback {

    private RealNameManager manager;

    CountdownListener(RealNameManager manager) {
        this.manager = manager;
    }

    /**
     * The message mixes plain text with two red parts: the allowed duration and the time already
     * played.
     */
    @Override
    public void onLimitRemind(int i) {
        Context context = BnSdkStateManager.getInstance().loginContext;
        VerifyNameOptions options = new VerifyNameOptions(context);
        double time = this.manager.visitorRn.getLimitHours();

        String hours;
        // Limits above one hour print as a decimal hour count, e.g. 1.5 gives "1.5". One hour or
        // less prints whole minutes, e.g. 0.5 gives 30 and exactly 1 gives 60.
        if (time > 1d) {
            hours = time + "\u5c0f\u65f6";
        } else {
            hours = (int) (time * 60) + "\u5206\u949f";
        }

        String playTime;

        // Play time over 60 switches to float hours, e.g. 90 gives 1.5; 60 or less stays as the
        // raw count.
        if (i > 60) {
            float t = i / 60f;
            playTime = t + "\u5c0f\u65f6";
        } else {
            playTime = i + "\u5206\u949f";
        }

        SpannableStringBuilder message = new SpannableStringBuilder("\u6839\u636e\u56fd\u5bb6\u76f8\u5173\u6cd5\u89c4\uff0c\u672a\u5b9e\u540d\u8ba4\u8bc1\u7684\u73a9\u5bb6\u7d2f\u79ef\u6e38\u620f\u65f6\u95f4");

        SpannableStringBuilder span1 = new SpannableStringBuilder("\u4e0d\u80fd\u8d85\u8fc7" + hours);
        SpannableStringBuilder span2 = new SpannableStringBuilder("\u3002\u60a8\u4eca\u5929\u7684\u6e38\u620f\u65f6\u95f4\u5df2");
        SpannableStringBuilder span3 = new SpannableStringBuilder("\u7d2f\u8ba1" + playTime);
        SpannableStringBuilder span4 = new SpannableStringBuilder("\uff0c\u8bf7\u53ca\u65f6\u4e0b\u7ebf\u907f\u514d\u635f\u5931\u3002");

        span1.setSpan(new ForegroundColorSpan(Color.RED), 0, span1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new ForegroundColorSpan(Color.RED), 0, span3.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        message.append(span1).append(span2).append(span3).append(span4);

        options.message = message;
        options.leftButton = "\u4e0b\u6b21\u518d\u8bf4";
        options.rightButton = "\u7acb\u5373\u8ba4\u8bc1";
        options.title = "\u4e0b\u6b21\u518d\u8bf4";

        // 显示窗口
        RealNameManager.showFloat(this.manager, options, 1, 1);
    }

    // 倒计时结束的回调
    @Override
    public void onLimitReached() {
        // Stopping first sets the countdown state to 0 and removes the timer float, so the tick
        // runnable does not post again. The expired dialog then marks the visitor entry as level
        // 3.
        RealNameManager.log(this.manager, "end time and exceeding time");
        this.manager.stopCountdown();
        this.manager.onCountdownExpired();
    }
}
