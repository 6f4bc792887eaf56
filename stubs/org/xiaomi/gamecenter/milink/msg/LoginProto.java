// Stand-in for MiLink's LoginProto messages (MiLink SDK, not served by any registry). The stand-in login service answers none.
package org.xiaomi.gamecenter.milink.msg;

public final class LoginProto {
    private LoginProto() {
    }

    public static final class AnonymousLoginV2Rsp {
        private int retCode;
        private long fuid;
        private long openId;
        private String session;

        public int getRetCode() {
            return retCode;
        }

        public long getFuid() {
            return fuid;
        }

        public long getOpenId() {
            return openId;
        }

        public String getSession() {
            return session;
        }
    }

    public static final class GetServiceTokenRsp {
        private int retCode;
        private String serviceToken;

        public int getRetCode() {
            return retCode;
        }

        public String getServiceToken() {
            return serviceToken;
        }
    }
}
