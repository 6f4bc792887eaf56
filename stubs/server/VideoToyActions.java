/*
 * Stand-in for the app's backend: video toys (stickers) on offer and placed on a live picture.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getvideotoylist: the toys on offer ({@link #TOYS}) as StickerItem {id, name, iconUrl,
 * needaudioeffect}; the app draws a toy from its assets under stickers/&lt;id&gt;/.
 * sendvideotoy comes in two forms: LiveApi.sendVideoToy (toyid, scale, flipped, angle, pointx,
 * pointy) and LiveApi.reportSticker, the anchor's confirmed sticker (toyid as the chosen item's id,
 * stickerid, flipped, angle, pointx, pointy; no scale). Both are kept for the session and answered
 * with the toy in the shape of the room's "sendvideotoy" message (WebSocketMessageController.VideoToy),
 * which the room hears. Positions are relative to the picture (0..1).
 * Error codes: SESSION_INVALID, TOY_INVALID (no toy of that id on offer), POSITION_INVALID.
 */
final class VideoToyActions {

    /** The toys on offer: id, name, 1 when it plays a sound. */
    static final String[][] TOYS = {{"3001", "Heart", "0"}, {"3002", "Star", "0"}};

    private VideoToyActions() {
    }

    static void install(Registry r) {
        r.on("getvideotoylist", Auth.OPTIONAL, call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] t : TOYS) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", t[0]);
                item.put("name", t[1]);
                item.put("iconUrl", icon(call, t[0]));
                item.put("needaudioeffect", Integer.parseInt(t[2]));
                list.add(item);
            }
            return Reply.okObject(list);
        });
        r.on("sendvideotoy", Auth.REQUIRED, VideoToyActions::sendVideoToy);
    }

    private static String icon(Call call, String toyId) {
        return call.baseUrl() + "/img/toy/" + toyId + ".png";
    }

    private static String[] toy(String id) {
        for (String[] t : TOYS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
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
        String[] offered = toy(toyId);
        if (offered == null) {
            return Reply.error("TOY_INVALID", "no such toy");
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
        toy.put("icon", icon(call, toyId));
        toy.put("needaudioeffect", Integer.parseInt(offered[2]));
        toy.put("pointx", pointx);
        toy.put("pointy", pointy);
        toy.put("scale", scale);
        toy.put("angle", angle);
        toy.put("flipped", call.intParam("flipped", 0) == 1 ? 1 : 0);
        call.state().addVideoToy(sessionId, toy);
        LiveRooms.of(call.state()).broadcast(sessionId, Reply.GSON.toJsonTree(toy).getAsJsonObject());
        return Reply.okObject(toy);
    }
}
