// Part of the platform stand-in (see PlatformStandIn): the floating menu's endpoints (red dot, role report for red packets).
package com.jaltano.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FloatRoutes {

    /** The newest message id the platform holds for each user id; no entry means no messages. */
    public final Map<String, Long> newestMessage = new ConcurrentHashMap<>();
    /** Each role report received (its data field decoded: role, user_id, access_token, app_id), oldest first. */
    public final List<JsonObject> roleReports = Collections.synchronizedList(new ArrayList<>());

    FloatRoutes(PlatformStandIn standIn) {
        standIn.route("/account/reddot", request -> {
            if (!standIn.signed(request) || request.param("user_id").isEmpty()) {
                return PlatformStandIn.fail("0", "sign error");
            }
            Long newest = newestMessage.get(request.param("user_id"));
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("max_id", String.valueOf(newest == null ? 0 : newest));
            return PlatformStandIn.ok(content);
        });
        standIn.route("/cash/reportLevel", request -> {
            if (!standIn.signed(request)) {
                return PlatformStandIn.fail("0", "sign error");
            }
            JsonObject report;
            try {
                report = JsonParser.parseString(new String(Base64.getDecoder().decode(request.param("data")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return PlatformStandIn.fail("0", "data error");
            }
            if (!report.has("app_id") || !request.param("app_id").equals(report.get("app_id").getAsString())) {
                return PlatformStandIn.fail("0", "data error");
            }
            roleReports.add(report);
            return PlatformStandIn.ok(new LinkedHashMap<>());
        });
    }

    /** A new message for the user: its id is one above the newest one held. */
    public long post(String userId) {
        return newestMessage.merge(userId, 1L, Long::sum);
    }
}
