/*
 * Stand-in for the app's backend: the anchor's side of mic-link (MultiLiveApi on apis.php): end
 * the link, close mic-link; the room messages it sends (mlleavechannel, mlclosechannel) in the
 * shapes WebSocketMessageController parses. Accepting is RoomExtrasActions.acceptLink.
 */
package server;

import com.google.gson.JsonObject;

/**
 * <ul>
 * <li>endmultilive (targetid) and finishmultilive: the link ends; the room gets mlleavechannel
 * {userid} or mlclosechannel. Both answer "".</li>
 * </ul>
 */
public final class AnchorLinkActions {

    private AnchorLinkActions() {
    }

    static void install(Registry r) {
        r.on("endmultilive", Auth.REQUIRED, call -> end(call, "mlleavechannel"));
        r.on("finishmultilive", Auth.REQUIRED, call -> end(call, "mlclosechannel"));
    }

    /** The caller's own live room named by sessionid, or null. */
    private static Room ownRoom(Call call) {
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        return room != null && room.isLive() && room.anchorId == call.user().userId ? room : null;
    }

    static Reply end(Call call, String type) {
        State st = call.state();
        Room room = ownRoom(call);
        if (room == null) {
            return Reply.error("NOT_ANCHOR", "This is not your live");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("sessionid", room.sessionId);
        msg.addProperty("userid", call.intParam("targetid", 0));
        LiveRooms.of(st).broadcast(room.sessionId, msg);
        return Reply.ok("");
    }
}
