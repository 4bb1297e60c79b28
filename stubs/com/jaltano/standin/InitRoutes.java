// Part of the platform stand-in (see PlatformStandIn): the init answer and the small game page the H5 shell loads.
package com.jaltano.standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class InitRoutes {
    /** The init answer's content (InitEntity's fields); a test or the launcher may change it before init. */
    public final Map<String, Object> content = new LinkedHashMap<>();
    /** When set, /api/init answers this failure instead. */
    public volatile String failMsg;

    InitRoutes(PlatformStandIn standIn) {
        content.put("game_url", standIn.url() + "/game/index.html");
        content.put("orientation", "1");
        content.put("is_sw_bn", "1");
        standIn.route("/api/init", request -> {
            if (request.param("app_id").isEmpty()) {
                return PlatformStandIn.fail("0", "app_id is empty");
            }
            return failMsg != null ? PlatformStandIn.fail("0", failMsg) : PlatformStandIn.ok(content);
        });
        standIn.route("/game/index.html", request -> new PlatformStandIn.Reply(200, "text/html; charset=utf-8",
                GAME_PAGE.getBytes(StandardCharsets.UTF_8)));
    }

    /** The game's page: it calls window.android as a game would. */
    static final String GAME_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>game</title></head>\n"
            + "<body><h1>H5 game</h1><p id=\"state\">ready</p>\n"
            + "<script>\n"
            + "function show(t){document.getElementById('state').innerText=t;}\n"
            + "if (window.android) { show('bridge found'); }\n"
            + "</script></body></html>\n";
}
