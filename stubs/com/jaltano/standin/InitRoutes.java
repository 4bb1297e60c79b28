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
            if (request.param("app_id").isEmpty() || !standIn.signed(request)) {
                return PlatformStandIn.fail("0", "签名错误");
            }
            return failMsg != null ? PlatformStandIn.fail("0", failMsg) : PlatformStandIn.ok(content);
        });
        standIn.route("/game/index.html", request -> page("text/html; charset=utf-8", GAME_PAGE));
        standIn.route("/game/game.js", request -> page("application/javascript; charset=utf-8", GAME_SCRIPT));
    }

    private static PlatformStandIn.Reply page(String type, String text) {
        return new PlatformStandIn.Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The game's page; its script is a static file, which the shell's cache keeps. */
    static final String GAME_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>H5 game</title>\n"
            + "<script src=\"game.js\"></script></head>\n"
            + "<body><h1>H5 game</h1><p id=\"state\">loading</p></body></html>\n";

    /** On load it asks window.android for the game id, then logs in; the SDK answers through the callbacks. */
    static final String GAME_SCRIPT = "function show(t){document.getElementById('state').innerText=t;}\n"
            + "function sdkGetGameIdCallBack(id){show('game '+id);}\n"
            + "function sdkLoginCallBack(r){show('login '+JSON.parse(r).code);}\n"
            + "window.onload=function(){if(window.android){window.android.sdkGetGameId();window.android.sdkLogin();}};\n";
}
