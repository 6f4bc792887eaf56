/*
 * Public-field holder with no logic. isHide is a String, so compare it as text.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class OneMoneyInfo implements Serializable {
    public int count;//在"count"个被匹配的范围内
    public String isHide;//1隐藏 0显示
    public String showDate;//昨天/今天--显示的时间
    public String userId;
}
