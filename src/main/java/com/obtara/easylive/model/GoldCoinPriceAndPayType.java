/*
 * Pairs the available payment entries with the gold coin price list, both as public lists.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.golden.bean.PayTypeInfo;

import java.io.Serializable;
import java.util.List;

public class GoldCoinPriceAndPayType implements Serializable {
	public List<PayTypeInfo> payentries;
	public List<GoldPrice> pricelist;
}
