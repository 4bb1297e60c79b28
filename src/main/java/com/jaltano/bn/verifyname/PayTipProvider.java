/*
 * Builds the red-highlighted Chinese notice texts for real-name verification and play-time limits,
 * and passes dialog button presses on to a listener held by the manager's config. Most builders
 * turn an hour limit into display text, split the message into SpannableStringBuilder segments,
 * color the key segments red, and append them in order onto the first segment, which is returned.
 * The static builders share no state with each other or with the instance. Only onCancel and
 * onConfirm use the manager, and both report the same result, 1, doing nothing when config or its
 * listener is null.
 */
package com.jaltano.bn.verifyname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class PayTipProvider implements ChildProtectDialogManager.ChildProtectListener {

    /**
     * Holds the config whose listener receives dialog results; only the package-private
     * constructor sets it.
     */
    private ChildProtectManager manager;

    PayTipProvider(ChildProtectManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCancel() {
        if (manager.config != null && manager.config.getListener() != null) {
            manager.config.getListener().onResult(1);
        }
    }

    @Override
    public final void onConfirm() {
        if (manager.config != null && manager.config.getListener() != null) {
            manager.config.getListener().onResult(1);
        }
    }

    /**
     * Leaves manager null; the static tip builders need no instance.
     */
    public PayTipProvider() {
    }

    /**
     * The limit is in hours. Above 1 it is printed as a double, e.g. 1.5 gives "1.5小时" and 2 gives
     * "2.0小时". In (0, 1] it becomes whole minutes, e.g. 0.5 gives "30分钟" and exactly 1 gives
     * "60分钟". Zero or negative leaves the time text empty, so the sentence names no amount.
     */
    public static CharSequence getRealNameRequiredTip(double timeLimit) {
        String timeLimitStr = "";
        if (timeLimit > 1) {
            timeLimitStr += (timeLimit + "小时");
        } else if (timeLimit <= 1 && timeLimit > 0.0F) {
            // The int cast truncates rather than rounds, e.g. 0.3333 hours is 19.998 minutes and
            // prints as "19分钟".
            timeLimit *= 60;
            timeLimitStr += ((int) timeLimit + "分钟");
        }
        SpannableStringBuilder sp1 = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder sp2 = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder sp3 = new SpannableStringBuilder("无实名验证的用户会受到");
        SpannableStringBuilder sp4 = new SpannableStringBuilder("充值功能和" + timeLimitStr + "游戏时长");
        SpannableStringBuilder sp5 = new SpannableStringBuilder("限制。");
        // Spans are set on each segment before appending, because appending a Spanned copies its
        // spans. The exclusive flags keep text added at a span's edges out of the red range.
        sp2.setSpan(new ForegroundColorSpan(Color.RED), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp4.setSpan(new ForegroundColorSpan(Color.RED), 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The appends chain onto sp1 in reading order, and sp1 is the returned result.
        sp1.append(sp2).append(sp3).append(sp4).append(sp5);
        return sp1;
    }

    /**
     * Unlike getRealNameRequiredTip, every limit not above 1 takes the minutes branch, including
     * zero, which prints "0分钟".
     */
    public static CharSequence getUnverifiedPlayTimeLimitTip(double timeLimit) {
        String timeLimitStr = "";
        if (timeLimit > 1) {
            timeLimitStr += (timeLimit + "小时");
        } else {
            timeLimit *= 60;
            timeLimitStr += ((int) timeLimit + "分钟");
        }

        SpannableStringBuilder sp1 = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder sp2 = new SpannableStringBuilder("不能超过" + timeLimitStr);
        SpannableStringBuilder sp3 = new SpannableStringBuilder("。您今天的游戏时间已");
        SpannableStringBuilder sp4 = new SpannableStringBuilder("超时");
        SpannableStringBuilder sp5 = new SpannableStringBuilder("，请进行");
        SpannableStringBuilder sp6 = new SpannableStringBuilder("实名认证");
        SpannableStringBuilder sp7 = new SpannableStringBuilder("解除限制。");
        sp2.setSpan(new ForegroundColorSpan(Color.RED), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp4.setSpan(new ForegroundColorSpan(Color.RED), 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp6.setSpan(new ForegroundColorSpan(Color.RED), 0, sp6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.append(sp2).append(sp3).append(sp4).append(sp5).append(sp6).append(sp7);
        return sp1;
    }

    /**
     * timeLimitAll is in hours and totalPlayed is in minutes; the hour limit is formatted the same
     * way as in getUnverifiedPlayTimeLimitTip.
     */
    public static CharSequence getUnverifiedPlayTimeTip(double timeLimitAll, int totalPlayed) {
        String timeLimitAllStr = "";
        if (timeLimitAll > 1) {
            timeLimitAllStr += (timeLimitAll + "小时");
        } else {
            timeLimitAll *= 60;
            timeLimitAllStr += ((int) timeLimitAll + "分钟");
        }
        String playedTimeMsg;
        // Played time above 60 minutes is shown as float hours, e.g. 90 gives "1.5小时" and 150
        // gives "2.5小时", while exactly 60 stays "60分钟".
        if (totalPlayed > 60) {
            playedTimeMsg = totalPlayed / 60f + "小时";
        } else {
            playedTimeMsg = totalPlayed + "分钟";
        }

        SpannableStringBuilder sp1 = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder sp2 = new SpannableStringBuilder("不能超过" + timeLimitAllStr);
        SpannableStringBuilder sp3 = new SpannableStringBuilder("。您今天的游戏时间已");
        SpannableStringBuilder sp4 = new SpannableStringBuilder("累计" + playedTimeMsg);
        SpannableStringBuilder sp5 = new SpannableStringBuilder("，请及时下线避免损失。");
        sp2.setSpan(new ForegroundColorSpan(Color.RED), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp4.setSpan(new ForegroundColorSpan(Color.RED), 0, sp4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.append(sp2).append(sp3).append(sp4).append(sp5);
        return sp1;
    }

    /**
     * Fixed notice with only its closing phrase highlighted; it takes no limit.
     */
    public static CharSequence getRealNameTip() {
        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder sp1 = new SpannableStringBuilder("实名认证。");
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1);
        return sp;
    }

    /**
     * Returns null when max is not positive (the negated test also rejects NaN), when list is
     * null, or when list has fewer than two entries. Only the first two entries are used, joined
     * with a spaced " - ".
     */
    public static CharSequence getAgeRangeRestrictionTip(double max, List<String> list) {
        if (!(max > 0) || list == null || list.size() < 2)
            return null;
        String m = "";
        if (max > 1) {
            m += (max + "小时");
        } else {
            max *= 60;
            m += ((int) max + "分钟");
        }
        String t = list.get(0) + " - " + list.get(1);

        // Three segments are red: the age phrase, the time limit and the time range.
        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder sp1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder sp2 = new SpannableStringBuilder("的玩家被纳入防沉迷系统，每日游戏不能超过");
        SpannableStringBuilder sp3 = new SpannableStringBuilder(m);
        SpannableStringBuilder sp4 = new SpannableStringBuilder("，每日");
        SpannableStringBuilder sp5 = new SpannableStringBuilder(t);
        SpannableStringBuilder sp6 = new SpannableStringBuilder("，不能登录游戏 , 请合理安排游戏时间。");
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new ForegroundColorSpan(Color.RED), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp5.setSpan(new ForegroundColorSpan(Color.RED), 0, sp5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1).append(sp2).append(sp3).append(sp4).append(sp5).append(sp6);
        return sp;
    }

    /**
     * Starts with a fixed generic warning. Only when both the hour limit and the played minutes
     * are positive is sp replaced by the detailed, highlighted version.
     */
    public static CharSequence getDailyLimitWarningTip(double timeLimitAll, int totalPlayed) {
        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");

        if (timeLimitAll > 0 && totalPlayed > 0) {
            String timeLimitAllStr = "";
            if (timeLimitAll > 1) {
                timeLimitAllStr += (timeLimitAll + "小时");
            } else {
                timeLimitAll *= 60;
                timeLimitAllStr += ((int) timeLimitAll + "分钟");
            }

            sp = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder sp1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder sp2 = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
            SpannableStringBuilder sp3 = new SpannableStringBuilder(timeLimitAllStr);
            SpannableStringBuilder sp4 = new SpannableStringBuilder("。您今天的时间已累计");
            // Played time stays in minutes here, even above 60, unlike getUnverifiedPlayTimeTip,
            // which switches to hours.
            SpannableStringBuilder sp5 = new SpannableStringBuilder(totalPlayed + "分钟");
            SpannableStringBuilder sp6 = new SpannableStringBuilder("，请及时下线避免损失。");
            sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp3.setSpan(new ForegroundColorSpan(Color.RED), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp5.setSpan(new ForegroundColorSpan(Color.RED), 0, sp5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.append(sp1).append(sp2).append(sp3).append(sp4).append(sp5).append(sp6);
        }
        return sp;
    }

    /**
     * A zero or negative limit is replaced by a generic phrase, so no number appears; positive
     * limits use the same hour and minute formatting as the other builders.
     */
    public static CharSequence getTimeOutTip(double timeLimitAll) {
        String timeLimitAllStr;
        if (timeLimitAll <= 0) {
            timeLimitAllStr = "允许游玩的时间";
        } else if (timeLimitAll > 1) {
            timeLimitAllStr = timeLimitAll + "小时";
        } else {
            timeLimitAll *= 60;
            timeLimitAllStr = (int) timeLimitAll + "分钟";
        }

        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder sp1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder sp2 = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
        SpannableStringBuilder sp3 = new SpannableStringBuilder(timeLimitAllStr);
        SpannableStringBuilder sp4 = new SpannableStringBuilder("，您今天的时间已");
        SpannableStringBuilder sp5 = new SpannableStringBuilder("超时");
        SpannableStringBuilder sp6 = new SpannableStringBuilder("，请下线休息。");
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new ForegroundColorSpan(Color.RED), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp5.setSpan(new ForegroundColorSpan(Color.RED), 0, sp5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1).append(sp2).append(sp3).append(sp4).append(sp5).append(sp6);
        return sp;
    }

    /**
     * The detailed text with the highlighted range is built only when the list has exactly two
     * entries. A null list or any other size returns the fixed fallback text. The range is joined
     * with a bare hyphen, unlike the spaced form in getAgeRangeRestrictionTip.
     */
    public static CharSequence getNotAllowedTimeRangeTip(List<String> notAllowedTimeRange) {
        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");

        if (notAllowedTimeRange != null && notAllowedTimeRange.size() == 2) {
            sp = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder sp1 = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder sp2 = new SpannableStringBuilder("的玩家");
            SpannableStringBuilder sp3 = new SpannableStringBuilder(notAllowedTimeRange.get(0) + "-" + notAllowedTimeRange.get(1));
            sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp3.setSpan(new ForegroundColorSpan(Color.RED), 0, sp3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The closing phrase is appended as a plain String, so it carries no span and is not
            // red.
            sp.append(sp1).append(sp2).append(sp3).append("不能登陆游戏。");
        }
        return sp;
    }

    /**
     * Only the trailing phrase is red; the leading sentence stays plain.
     */
    public static CharSequence getPaymentRequiredTip() {
        SpannableStringBuilder sp = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。");
        SpannableStringBuilder sp1 = new SpannableStringBuilder("未完成将无法进行付款");
        sp1.setSpan(new ForegroundColorSpan(Color.RED), 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.append(sp1);
        return sp;
    }
}
