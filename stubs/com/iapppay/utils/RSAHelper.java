// Stand-in for the iapppay payment SDK (com.iapppay), served by no registry: no payment service; payments answer failed.
// signForPKCS1 signs for real (SHA1withRSA, base64 PKCS#8 key); verify never accepts a signature, so no payment result
// counts as genuine.
package com.iapppay.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAHelper {

    public static String signForPKCS1(String content, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static boolean verify(String content, String publicKey, String sign) {
        return false;
    }
}
