/*
 * Stand-in for the app's backend: the anchor's side of mic-link (MultiLiveApi on apis.php): end
 * the link, close mic-link, mute a guest; the audio room's link console (api_new.php): open and
 * close mic-link, clear the heart-beat scores; the room messages they send in the shapes
 * WebSocketMessageController parses. Accepting is RoomExtrasActions.acceptLink.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Each acts on the caller's own live room (sessionid); another's answers NOT_ANCHOR.
 * <ul>
 * <li>endmultilive (targetid): that guest leaves the link (seat, request, channel); the room gets
 * mlleavechannel {userid}. finishmultilive: every guest leaves; the room gets mlclosechannel.
 * Both answer "".</li>
 * <li>mutemultilive (targetid, status 1 muted / 0): the guest's mute; the room gets mlmuteliver
 * {targetid, status}. MCBaseResult {code, msg}: code 3 when the target is no guest.</li>
 * <li>enablemultilive / disablemultilive: mic-link opens or closes (SessionInfo.audiomixsupport);
 * closing ends every link. The room gets mlenablemessage or mldisablemessage {sessionid}.</li>
 * <li>cleanbeckoningvalue: every guest's heart-beat score goes to 0; the room gets
 * beckoningcleanupmsg {sessionid, anchorid, msgbody, color}.</li>
 * </ul>
 */
public final class AnchorLinkActions {

    private AnchorLinkActions() {
    }

    static void install(Registry r) {
        r.on("endmultilive", Auth.REQUIRED, call -> end(call, "mlleavechannel"));
        r.on("finishmultilive", Auth.REQUIRED, call -> end(call, "mlclosechannel"));
        r.on("mutemultilive", Auth.REQUIRED, AnchorLinkActions::mute);
        r.on("enablemultilive", Auth.REQUIRED, call -> open(call, true));
        r.on("disablemultilive", Auth.REQUIRED, call -> open(call, false));
        r.on("cleanbeckoningvalue", Auth.REQUIRED, AnchorLinkActions::cleanScores);
    }

    /** The caller's own live room named by sessionid, or null. */
    private static Room ownRoom(Call call) {
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        return room != null && room.isLive() && room.anchorId == call.user().userId ? room : null;
    }

    private static Reply notAnchor() {
        return Reply.error("NOT_ANCHOR", "This is not your live");
    }

    /** A room message of the type about the session. */
    private static JsonObject message(String type, Room room) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("sessionid", room.sessionId);
        return msg;
    }

    /** Every guest of the room leaves the link. */
    private static void unlinkAll(RoomExtras x, Room room) {
        for (Integer guest : new ArrayList<>(x.linked(room.sessionId))) {
            x.unlink(room.sessionId, guest);
        }
    }

    static Reply end(Call call, String type) {
        State st = call.state();
        Room room = ownRoom(call);
        if (room == null) {
            return notAnchor();
        }
        int target = call.intParam("targetid", 0);
        if ("mlclosechannel".equals(type)) {
            unlinkAll(RoomExtras.of(st), room);
        } else {
            RoomExtras.of(st).unlink(room.sessionId, target);
        }
        JsonObject msg = message(type, room);
        msg.addProperty("userid", target);
        LiveRooms.of(st).broadcast(room.sessionId, msg);
        return Reply.ok("");
    }

    static Reply mute(Call call) {
        Room room = ownRoom(call);
        if (room == null) {
            return notAnchor();
        }
        int target = call.intParam("targetid", 0);
        RoomExtras.Guest guest = RoomExtras.of(call.state()).guests(room.sessionId).get(target);
        JsonObject o = new JsonObject();
        if (guest == null) {
            o.addProperty("code", 3);
            o.addProperty("msg", "This user is not on the mic");
            return Reply.ok(o);
        }
        guest.muted = call.intParam("status", 0) == 1 ? 1 : 0;
        JsonObject msg = message("mlmuteliver", room);
        msg.addProperty("targetid", target);
        msg.addProperty("status", guest.muted);
        LiveRooms.of(call.state()).broadcast(room.sessionId, msg);
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return Reply.ok(o);
    }

    static Reply open(Call call, boolean open) {
        Room room = ownRoom(call);
        if (room == null) {
            return notAnchor();
        }
        room.linkOpen = open;
        if (!open) {
            unlinkAll(RoomExtras.of(call.state()), room);
        }
        LiveRooms.of(call.state()).broadcast(room.sessionId, message(open ? "mlenablemessage" : "mldisablemessage", room));
        return Reply.ok("");
    }

    static Reply cleanScores(Call call) {
        Room room = ownRoom(call);
        if (room == null) {
            return notAnchor();
        }
        for (RoomExtras.Guest guest : RoomExtras.of(call.state()).guests(room.sessionId).values()) {
            guest.heartbeat = 0;
        }
        JsonObject msg = message("beckoningcleanupmsg", room);
        msg.addProperty("anchorid", String.valueOf(room.anchorId));
        msg.addProperty("msgbody", "The anchor cleared the heart-beat scores");
        msg.addProperty("color", "#FFC000");
        LiveRooms.of(call.state()).broadcast(room.sessionId, msg);
        return Reply.ok("");
    }
}
