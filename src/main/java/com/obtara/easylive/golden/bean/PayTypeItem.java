/*
 * Pairs an OrderUtil.OrderType with its PayTypeInfo; PayTypeAdapter reads both to draw one payment
 * row.
 */
package com.obtara.easylive.golden.bean;

import com.obtara.easylive.golden.pay.OrderUtil;

public class PayTypeItem {
    public OrderUtil.OrderType orderType;
    public PayTypeInfo info;

    public PayTypeItem(OrderUtil.OrderType orderType, PayTypeInfo info) {
        this.orderType = orderType;
        this.info = info;
    }
}
