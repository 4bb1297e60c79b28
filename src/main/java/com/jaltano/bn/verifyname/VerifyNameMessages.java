/*
 * Builds the Chinese-language notices shown for real-name verification, minors' playtime limits
 * and payment blocking, each returned as a styled CharSequence ready to place in a text view.
 * Every builder concatenates fixed phrases with red-colored fragments, and most turn an hour-based
 * limit into text using the same rule: above 1 it is printed as hours, otherwise it is converted
 * to whole minutes. The methods share no state and can be called in any order. Some return a plain
 * fallback message, or null, when their numeric or list inputs are missing.
 */
package com.jaltano.bn.verifyname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * Each fragment gets its own ForegroundColorSpan before appending, because
 * SpannableStringBuilder.append carries a fragment's spans into the result at the shifted offset;
 * coloring the finished message would instead require computing those offsets by hand.
 */
public final class VerifyNameMessages {
    public static CharSequence buildRealNameRestrictionMessage(double unrealnameMaxPcu) {
        String timeTips = "";
        // Values above 1 print as a double, so 2 gives "2.0小时" and 1.5 gives "1.5小时". Exactly 1
        // falls into the minute branch and gives "60分钟". Zero or a negative value leaves timeTips
        // empty, so the red fragment reads "充值功能和游戏时长".
        if (unrealnameMaxPcu > 1) {
            timeTips = unrealnameMaxPcu + "小时";
        } else if (unrealnameMaxPcu <= 1 && unrealnameMaxPcu > 0) {
            // The cast truncates rather than rounds: 0.5 gives 30 minutes, and 0.33 gives 19.8,
            // shown as "19分钟".
            timeTips = (int) (unrealnameMaxPcu * 60) + "分钟";
        }

        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder strColor1 = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("无实名验证的用户会受到");
        SpannableStringBuilder strColor2 = new SpannableStringBuilder("充值功能和" + timeTips + "游戏时长");
        SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("限制。");

        strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2);

        return strMsg;
    }

    /**
     * Unlike the restriction message above, this has no zero guard: any value of 1 or below
     * becomes minutes, so 0 prints "0分钟". Three red fragments mark the limit, the word for
     * "overtime" and the word for "real-name verification".
     */
    public static CharSequence buildUnverifiedPlaytimeMessage(double unrealnameMaxPcu) {

        String timeTips = "";
        if (unrealnameMaxPcu > 1) {
            timeTips = unrealnameMaxPcu + "小时";
        } else {
            timeTips = (int) (unrealnameMaxPcu * 60) + "分钟";
        }

        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder strColor1 = new SpannableStringBuilder("不能超过" + timeTips);
        SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("。您今天的游戏时间已");
        SpannableStringBuilder strColor2 = new SpannableStringBuilder("超时");
        SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("，请进行");
        SpannableStringBuilder strColor3 = new SpannableStringBuilder("实名认证");
        SpannableStringBuilder strMarroon3 = new SpannableStringBuilder("解除限制。");

        strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor3.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2).append(strColor3).append(strMarroon3);
        return strMsg;
    }

    /**
     * pcu is the allowed limit in hours and duration is minutes already played. Both go through an
     * hours-or-minutes choice, but with different thresholds: above 1 hour for the limit, above 60
     * minutes for the duration.
     */
    public static CharSequence buildAccumulatedPlaytimeMessage(double pcu, int duration) {
        String timeTips = "";
        if (pcu > 1) {
            timeTips = pcu + "小时";
        } else {
            timeTips = (int) (pcu * 60) + "分钟";
        }

        // The initial value is always overwritten by one of the two branches below.
        String accumTips = "分钟";
        if (duration > 60) {
            // Float division keeps fractions: 90 minutes gives 1.5 and prints "1.5小时", while 100
            // prints the full float text "1.6666666小时". Exactly 60 stays in minutes as "60分钟".
            float accumTipsF = duration / 60f;
            accumTips = accumTipsF + "小时";
        } else {
            accumTips = duration + "分钟";
        }

        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder strColor1 = new SpannableStringBuilder("不能超过" + timeTips);
        SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("。您今天的游戏时间已");
        SpannableStringBuilder strColor2 = new SpannableStringBuilder("累计" + accumTips);
        SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("，请及时下线避免损失。");

        strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2);
        return strMsg;
    }

    /**
     * The shortest prompt: a plain sentence followed by a single red "实名认证。" fragment, with no
     * time values involved.
     */
    public static CharSequence buildRealNameVerifyPromptMessage() {
        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder strColor = new SpannableStringBuilder("实名认证。");
        strColor.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strMsg.append(strColor);
        return strMsg;
    }

    /**
     * Returns null unless the daily limit is positive and the list has at least two entries, so
     * callers must handle a null result. Only the first two entries are used, as the start and end
     * of the blocked period, joined with " - ".
     */
    public static CharSequence buildMinorDailyLimitMessage(double minorDailyPcu, List<String> minorPlaytime) {
        SpannableStringBuilder strMsg = null;

        if (minorDailyPcu > 0 && minorPlaytime != null && minorPlaytime.size() >= 2) {
            String timeTips = "";
            if (minorDailyPcu > 1) {
                timeTips = minorDailyPcu + "小时";
            } else {
                timeTips = (int) (minorDailyPcu * 60) + "分钟";
            }

            String playtimeTips = minorPlaytime.get(0) + " - " + minorPlaytime.get(1);
            strMsg = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder strColor1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("的玩家被纳入防沉迷系统，每日游戏不能超过");
            SpannableStringBuilder strColor2 = new SpannableStringBuilder(timeTips);
            SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("，每日");
            SpannableStringBuilder strColor3 = new SpannableStringBuilder(playtimeTips);
            SpannableStringBuilder strMarroon3 = new SpannableStringBuilder("，不能登录游戏 , 请合理安排游戏时间。");

            strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strColor3.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2).append(strColor3)
                    .append(strMarroon3);
        }
        return strMsg;
    }

    public static CharSequence buildMinorDailyUsedMessage(double minorDailyPcu, int minorDailyUsed) {
        // This span-free sentence is the fallback returned when either number is not positive. It
        // is replaced entirely, not appended to, when both values are usable.
        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");

        if (minorDailyPcu > 0 && minorDailyUsed > 0) {
            String timeTips = "";
            if (minorDailyPcu > 1) {
                timeTips = minorDailyPcu + "小时";
            } else {
                timeTips = (int) (minorDailyPcu * 60) + "分钟";
            }

            strMsg = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder strColor1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
            SpannableStringBuilder strColor2 = new SpannableStringBuilder(timeTips);
            SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("。您今天的时间已累计");
            // minorDailyUsed is always shown in minutes, with no conversion to hours, so 90 prints
            // "90分钟".
            SpannableStringBuilder strColor3 = new SpannableStringBuilder(minorDailyUsed + "分钟");
            SpannableStringBuilder strMarroon3 = new SpannableStringBuilder("，请及时下线避免损失。");

            strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strColor3.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2).append(strColor3)
                    .append(strMarroon3);
        }
        return strMsg;
    }

    public static CharSequence buildPlaytimeOverLimitMessage(double minorDailyPcu) {
        // With a limit of zero or below, this generic phrase stands in for the number but is still
        // colored red. Positive values use the usual hours-or-minutes rule.
        String timeTips = "允许游玩的时间";
        if (minorDailyPcu > 0) {
            if (minorDailyPcu > 1) {
                timeTips = minorDailyPcu + "小时";
            } else {
                timeTips = (int) (minorDailyPcu * 60) + "分钟";
            }
        }

        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder strColor1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
        SpannableStringBuilder strColor2 = new SpannableStringBuilder(timeTips);
        SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("，您今天的时间已");
        SpannableStringBuilder strColor3 = new SpannableStringBuilder("超时");
        SpannableStringBuilder strMarroon3 = new SpannableStringBuilder("，请下线休息。");

        strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strColor3.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2).append(strColor3)
                .append(strMarroon3);
        return strMsg;
    }

    public static CharSequence buildMinorLoginBlockedMessage(List<String> minorPlaytime) {
        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");

        // Requires exactly two entries; a longer list falls back to the plain message, unlike
        // buildMinorDailyLimitMessage, which accepts two or more. The range here is joined with
        // "-" and no spaces.
        if (minorPlaytime != null && minorPlaytime.size() == 2) {
            strMsg = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder strColor1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder strMarroon1 = new SpannableStringBuilder("的玩家");
            SpannableStringBuilder strColor2 = new SpannableStringBuilder(
                    minorPlaytime.get(0) + "-" + minorPlaytime.get(1));
            SpannableStringBuilder strMarroon2 = new SpannableStringBuilder("不能登陆游戏。");

            strColor1.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            strColor2.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            strMsg.append(strColor1).append(strMarroon1).append(strColor2).append(strMarroon2);
        }
        return strMsg;
    }

    /**
     * The plain sentence comes first and the red warning follows, so the colored part sits at the
     * end of the message.
     */
    public static CharSequence buildPaymentBlockedMessage() {
        SpannableStringBuilder strMsg = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。");
        SpannableStringBuilder strColor = new SpannableStringBuilder("未完成将无法进行付款");
        strColor.setSpan(new ForegroundColorSpan(Color.RED), 0, strColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strMsg.append(strColor);
        return strMsg;
    }
}
