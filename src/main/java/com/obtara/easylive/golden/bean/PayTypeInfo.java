/*
 * Holds a payment option's id and the description shown as its subtitle.
 */
package com.obtara.easylive.golden.bean;

public class PayTypeInfo {
    public int id;
    public String desc;
}
