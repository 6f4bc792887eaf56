// Stand-in for com.tortavio.entity.PayConfig, the order description of the maker's partner-app payment, which the tree
// lacks.
package com.tortavio.entity;

public class PayConfig {
    public String cporderid;
    public String payId;
    public int waresId;
    public String waresName;
    public double price;
    /** The merchant's private key (base64 PKCS#8) used to sign the order. */
    public String payVKey;
    /** The payment platform's public key used to verify the paid result. */
    public String payPKey;
    public String cpprivateinfo;
}
