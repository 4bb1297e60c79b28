// Part of the platform stand-in (see PlatformStandIn): the real-name and play-time endpoints.
package com.jaltano.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameRoutes {
    /** The account's verify_v3 (flags and limits: is_adult, is_visitor, child_limit_hour, rest_time, …); the test sets them. */
    public final Map<String, Object> verifyV3 = new ConcurrentHashMap<>();
    /** Today's online minutes the platform counts, by user name and report type ("name:type"). */
    public final Map<String, Integer> onlineMinutes = new ConcurrentHashMap<>();
    /** The platform's clock as "yyyy-MM-dd HH:mm:ss"; null is the time now. */
    public volatile String serverTime;
    /** The largest amount /api/preRequest lets one pay have; null lets any amount. */
    public volatile Integer payLimit;
    private final PlatformStandIn standIn;

    RealNameRoutes(PlatformStandIn standIn) {
        this.standIn = standIn;
        standIn.route("/account/bindReal", request -> {
            AccountRoutes.Account account = accountOf(request.param("access_token"));
            if (!standIn.signed(request) || account == null) {
                return PlatformStandIn.fail("0", "登录已失效，请重新登录");
            }
            if (request.param("name").isEmpty() || request.param("id").isEmpty()) {
                return PlatformStandIn.fail("0", "请填写姓名和身份证号码");
            }
            account.realName = request.param("name");
            account.realId = request.param("id");
            return PlatformStandIn.ok(new ArrayList<String>());
        });
        standIn.route("/api/preRequest", request -> {
            if (!standIn.signed(request) || request.param("user_id").isEmpty() || request.param("total_fee").isEmpty()) {
                return PlatformStandIn.fail("0", "参数错误");
            }
            Integer limit = payLimit;
            if (limit != null && Integer.parseInt(request.param("total_fee")) > limit) {
                return PlatformStandIn.fail("2", "单笔充值不能超过" + limit + "元");
            }
            return PlatformStandIn.ok(new LinkedHashMap<String, Object>());
        });
        standIn.route("/account/reportReal", request -> {
            AccountRoutes.Account account = accountOf(request.param("access_token"));
            if (!standIn.signed(request) || account == null || !account.userName.equals(request.param("user_name"))) {
                return PlatformStandIn.fail("0", "登录已失效，请重新登录");
            }
            String key = account.userName + ":" + request.param("type");
            int minutes = Math.max(onlineMinutes.getOrDefault(key, 0), Integer.parseInt(request.param("online_time")));
            onlineMinutes.put(key, minutes);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("date", serverTime != null ? serverTime
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            content.put("online_time", minutes);
            return PlatformStandIn.ok(content);
        });
    }

    /** The real-name part of an account's /account/info answer (AccountRoutes adds it): verify_v3. */
    public void fillAccountInfo(AccountRoutes.Account account, Map<String, Object> content) {
        Map<String, Object> v3 = new LinkedHashMap<>(verifyV3);
        v3.putIfAbsent("is_visitor", account.visitor ? "1" : "0");
        content.put("verify_v3", v3);
    }

    /** The account an access token was issued for. */
    private AccountRoutes.Account accountOf(String token) {
        String user = standIn.account.tokens.get(token);
        return user == null ? null : standIn.account.accounts.get(user);
    }
}
