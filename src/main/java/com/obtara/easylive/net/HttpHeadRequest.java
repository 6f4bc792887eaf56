package com.obtara.easylive.net;

import java.net.URI;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * HTTP Method HEAD implementation, which is {@link HttpRequestBase} in
 * apache library.
 * 
 */
public class HttpHeadRequest extends HttpRequestBase {

	/**
	 * Default constructor.
	 */
	public HttpHeadRequest() {
	}

	@Override
	public void setURI(URI uri) {
		super.setURI(URI.create(uri.toString()));
	}

	@Override
	public String getMethod() {
		return HttpHead.METHOD_NAME;
	}

}
