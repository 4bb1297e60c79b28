// Part of the platform stand-in (see PlatformStandIn): the statistics, kick and error-report endpoints.
// The order look-up /api/backState (asked by the ad order re-check too) is PayRoutes': its orders and markPaid.
package com.jaltano.standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.sdk.statistics.Report;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatsRoutes {
    /** Reads a report message from its bytes. */
    private interface Parser {
        Message parse(byte[] bytes) throws InvalidProtocolBufferException;
    }

    /** The reports received on each /bna1/ path, decoded, oldest first. */
    private final Map<String, List<Message>> reports = new ConcurrentHashMap<>();
    /** Uids the platform has signed out elsewhere: their heartbeat is answered 403. A test adds them. */
    public final Set<String> kicked = ConcurrentHashMap.newKeySet();
    /** While set, the /bna1/ endpoints answer 500, as a statistics server that is down. */
    public volatile boolean down;

    StatsRoutes(PlatformStandIn standIn) {
        report(standIn, "/bna1/open", Report.OpenGameReport::parseFrom);
        report(standIn, "/bna1/start", Report.StartGameReport::parseFrom);
        report(standIn, "/bna1/game", Report.GameRoleReport::parseFrom);
        report(standIn, "/bna1/roleup", Report.RoleUpdateReport::parseFrom);
        report(standIn, "/bna1/dur", Report.DurationReport::parseFrom);
        report(standIn, "/bna1/period", Report.PeriodReport::parseFrom);
        report(standIn, "/bna1/xiadan", Report.OrderReport::parseFrom);
        report(standIn, "/bna1/err", JaltanoProtoFile.SDK3PushlogErr::parseFrom);
        standIn.route("/kick", request -> {
            if (request.param("app_id").isEmpty() || request.param("uid").isEmpty()) {
                return PlatformStandIn.fail("0", "app_id or uid is empty");
            }
            if (kicked.contains(request.param("uid"))) {
                return new PlatformStandIn.Reply(403, "text/plain", new byte[0]);
            }
            return PlatformStandIn.ok(null);
        });
    }

    /** The reports received so far on a /bna1/ path, oldest first. */
    @SuppressWarnings("unchecked")
    public <T extends Message> List<T> reports(String path) {
        List<Message> found = reports.get(path);
        synchronized (found) {
            return new ArrayList<>((List<T>) (List<?>) found);
        }
    }

    /**
     * A report is the Base64 of its protobuf bytes as the whole query (line breaks and all, as the SDK sends it); the
     * statistics server answers 200 with an empty body, or 400 to a query that does not decode.
     */
    private void report(PlatformStandIn standIn, String path, Parser parser) {
        List<Message> received = new ArrayList<>();
        reports.put(path, received);
        standIn.route(path, request -> {
            if (down) {
                return new PlatformStandIn.Reply(500, "text/plain", new byte[0]);
            }
            if (request.query == null) {
                return new PlatformStandIn.Reply(400, "text/plain", new byte[0]);
            }
            Message report;
            try {
                String base64 = URLDecoder.decode(request.query.replace("+", "%2B"), "UTF-8");
                report = parser.parse(Base64.getMimeDecoder().decode(base64));
            } catch (IllegalArgumentException | InvalidProtocolBufferException e) {
                return new PlatformStandIn.Reply(400, "text/plain", new byte[0]);
            }
            synchronized (received) {
                received.add(report);
            }
            return new PlatformStandIn.Reply(200, "text/plain", new byte[0]);
        });
    }
}
