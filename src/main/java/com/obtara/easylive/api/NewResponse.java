/*
 * Generic response envelope: a numeric code, a typed data payload and a message.
 */
package com.obtara.easylive.api;

import java.io.Serializable;

public class NewResponse<T> implements Serializable {

	public int code;
	public T data;
	public String msg;
	
}
