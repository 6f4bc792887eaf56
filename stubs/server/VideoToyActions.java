/*
 * Stand-in for the app's backend: video toys (stickers) placed on a live picture.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * sendvideotoy comes in two forms: LiveApi.sendVideoToy (toyid, scale, flipped, angle, pointx,
 * pointy) and LiveApi.reportSticker, the anchor's confirmed sticker (toyid as the chosen item's id,
 * stickerid, flipped, angle, pointx, pointy; no scale). Both are kept for the session and answered
 * with the toy in the shape of the room's "sendvideotoy" message (WebSocketMessageController.VideoToy),
 * which the room WebSocket announces once it is served. Positions are relative to the picture (0..1).
 * Error codes: SESSION_INVALID, TOY_INVALID, POSITION_INVALID.
 */
final class VideoToyActions {

    private VideoToyActions() {
    }

    static void install(Registry r) {
        r.on("sendvideotoy", Auth.REQUIRED, VideoToyActions::sendVideoToy);
    }

    private static float floatParam(Call call, String name, float fallback) {
        String v = call.param(name);
        if (v == null || v.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    static Reply sendVideoToy(Call call) {
        int sessionId = call.intParam("sessionid", 0);
        int anchorId = call.intParam("anchorid", 0);
        if (sessionId <= 0 || anchorId <= 0) {
            return Reply.error("SESSION_INVALID", "sessionid and anchorid are needed");
        }
        String toyId = call.param("toyid", "").trim();
        if (toyId.isEmpty()) {
            return Reply.error("TOY_INVALID", "toyid is needed");
        }
        float pointx = floatParam(call, "pointx", 0.5f);
        float pointy = floatParam(call, "pointy", 0.5f);
        float scale = floatParam(call, "scale", 1f);
        float angle = floatParam(call, "angle", 0f);
        if (!(pointx >= 0f && pointx <= 1f && pointy >= 0f && pointy <= 1f) || !(scale > 0f) || Float.isNaN(angle)) {
            return Reply.error("POSITION_INVALID", "pointx and pointy must lie in 0..1, scale above 0");
        }
        Map<String, Object> toy = new LinkedHashMap<>();
        toy.put("type", "sendvideotoy");
        toy.put("anchorid", anchorId);
        toy.put("userid", call.user().userId);
        toy.put("sessionid", sessionId);
        toy.put("toyid", toyId);
        if (call.has("stickerid")) {
            toy.put("stickerid", call.param("stickerid"));
        }
        toy.put("icon", call.baseUrl() + "/img/toy/" + toyId + ".png");
        toy.put("needaudioeffect", 0);
        toy.put("pointx", pointx);
        toy.put("pointy", pointy);
        toy.put("scale", scale);
        toy.put("angle", angle);
        toy.put("flipped", call.intParam("flipped", 0) == 1 ? 1 : 0);
        call.state().addVideoToy(sessionId, toy);
        return Reply.okObject(toy);
    }
}
