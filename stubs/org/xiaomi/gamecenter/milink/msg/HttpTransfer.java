// Stand-in for MiLink's HttpTransfer protocol messages (MiLink SDK, not served by any registry). No MiLink payload exists here.
package org.xiaomi.gamecenter.milink.msg;

import java.io.IOException;

public final class HttpTransfer {
    private HttpTransfer() {
    }

    public static final class ResponseInfo {
        private int code;
        private Bytes body = new Bytes(new byte[0]);

        /** No MiLink channel: there is never a payload to read. */
        public static ResponseInfo parseFrom(byte[] data) throws IOException {
            throw new IOException("no MiLink channel");
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return new String(body.toByteArray());
        }

        public Bytes getBodyBytes() {
            return body;
        }
    }

    /** The byte-string holder of the message body. */
    public static final class Bytes {
        private final byte[] bytes;

        Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toByteArray() {
            return bytes.clone();
        }
    }
}
