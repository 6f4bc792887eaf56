/*
 * Keeps one process-wide WebSocket connection. connect closes any previous connection and opens a
 * new one, passing open and close events to a single ConnectionListener. Every text frame, and
 * every binary frame after gzip decompression, goes to
 * WebSocketMessageController.dispatchMessages. sendTextMessage adds an MD5 signature to outgoing
 * messages. A self-rescheduling PingTask sends a ping every pingInterval seconds between startPing
 * and stopPing. sendTextMessage and pings on a closed socket report onClose with code -1 instead
 * of sending.
 */
package com.obtara.easylive.live.controller;

import android.text.TextUtils;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.GzipUtils;
import com.obtara.easylive.utils.SerializableUtils;

import de.tavendo.autobahn.WebSocketException;

public class WebSocketManager {
    private static final String TAG = "w";

    private de.tavendo.autobahn.WebSocket connection;
    private static WebSocketManager instance = new WebSocketManager();
    /**
     * Only one listener is kept; addListener replaces it rather than adding another.
     */
    private ConnectionListener listener;
    private boolean pingStarted = false;
    private int pingInterval;
    /**
     * One shared task, so stopPing's removeCallbacks can find the pending run.
     */
    protected PingTask pingTask = new PingTask();

    private WebSocketManager(){
        connection = new de.tavendo.autobahn.WebSocketConnection();
    }

    public static WebSocketManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    public void addListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String wsuri) throws Exception {
        // Pinging stops before the connection is replaced and restarts only when startPing is
        // called again.
        stopPing();

        log("connect wsuri is " + wsuri);
        try {
            // disconnect nulls the field, so each connect builds a fresh connection object.
            disconnect();
            connection = new de.tavendo.autobahn.WebSocketConnection();
            connection.connect(wsuri, new de.tavendo.autobahn.WebSocketConnectionHandler() {
                @Override
                public void onOpen() {
                    log("connect wsuri is onOpen");
                    if (listener != null) {
                        listener.onOpen();
                    }
                }

                @Override
                public void onClose(int i, String s) {
                    // map server error reasons to their status codes
                    if(!TextUtils.isEmpty(s) && s.contains("Server error")){
                        // Example: the reason "Server error 452 ..." passes 452 to the listener in
                        // place of the library's code; other server-error reasons keep the
                        // original code.
                        if(s.contains("Server error 451")){
                            i = 451;
                        }else if(s.contains("Server error 452")){
                            i = 452;
                        }
                    }

                    log("connect wsuri is onClose. code:" + i + "    reason:" + s);

                    if (listener != null) {
                        listener.onClose(i, s);
                    }
                }

                @Override
                public void onTextMessage(String s) {
                    WebSocketMessageController.getInstance().dispatchMessages(s);
                }

                @Override
                public void onRawTextMessage(byte[] bytes) {

                }

                @Override
                public void onBinaryMessage(byte[] bytes) {
                    // Binary frames carry gzip-compressed text, so they are decompressed before
                    // the same dispatch that text frames use.
                    String unGzip = GzipUtils.decompress(bytes);
                    WebSocketMessageController.getInstance().dispatchMessages(unGzip);
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
            log("connect init WebSocketException:" + e.getMessage());
            if (listener != null) {
                // A failure while connecting is reported as onClose with code 2 and the exception
                // message, and the exception is not rethrown.
                listener.onClose(2, e.getMessage());
            }
        }
    }
    
    public synchronized void disconnect() {
        if (connection != null) {
		    log("-----closeByUser------");
            connection.disconnect(0);
	        connection = null;
        }
    }

    public void clearListener() {
        listener = null;
    }
    
    public void sendExitRoom(String extitMsgBody){
    	// Unlike sendTextMessage, this body is sent unsigned and is silently dropped when not
    	// connected.
    	if(!isConnected()){
    		return;
    	}
    	log("---sendExitRoomMessage--");
    	connection.sendTextMessage(extitMsgBody);
    }
    
    public void sendTextMessage(String text) {
		// The signature is the MD5 hex of the original text with a fixed key appended, computed
		// before the text is modified.
		String key = "secretkey";
		String orig =text + key;
		String signature = CommonUtil.md5Hex(orig);

        // insert the signature as the last field of the JSON object
        text = text.substring(0, text.length() - 1) + "," + "\"signature\":\"" + signature + "\"}";
		// Signing happens even when closed; in that case the listener gets onClose(-1) and nothing
		// is sent.
		if (!isConnected()) {
			log("---sendTextMessage--socket is closed----" + text);
			if (listener != null) {
				listener.onClose(-1, "socekt is closed");
			}
			return;
		}
        log("---sendTextMessage--txt:" + text);
        connection.sendTextMessage(text);
	}
    
    private void sendPing() {
        if (!isConnected()) {
            if (listener != null) {
                listener.onClose(-1, "socekt is closed");
            }
            return;
        }

        try {
            // A ping failure is printed and swallowed, and PingTask still schedules the next run.
            connection.sendPing();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public void startPing(int pingInterval) {
    	// A non-positive interval is ignored and leaves the ping state as it was.
    	if(pingInterval <= 0)
    		return;
    	this.pingInterval = pingInterval;
        log("-----startPing------mIspingstarted----" + pingStarted);
        // Repeated calls update the interval without posting a second chain, and the new interval
        // takes effect at the next reschedule, since PingTask reads the field each run.
        if (!pingStarted) {
            pingStarted = true;
            SerializableUtils.post(pingTask);
        }
    }
    
    public void stopPing() {
    	// Clearing the flag lets a later startPing post the task again.
    	pingStarted = false;
    	log("-----closePing------");
        SerializableUtils.getMainHandler().removeCallbacks(pingTask);
    }

    public interface ConnectionListener {
        void onOpen();

        void onClose(int code, String reason);
    }

    public class PingTask implements Runnable {

        @Override
        public void run() {
            sendPing();
            // The interval is in seconds, so 30 schedules the next ping 30000 ms later.
            SerializableUtils.getMainHandler().postDelayed(pingTask, pingInterval * 1000);
        }
    }

	private void log(String msg) {
        Logger.info(TAG, msg);
    }

}
