/*
 * Generic envelope that holds a typed result and an error code kept as a string.
 */
package com.obtara.easylive.api;

import java.io.Serializable;

public class RetrofitResponse<T> implements Serializable{
	public T result;
	public String errorcode;
}
