/*
 * Holds one response's status code, which stays -1 until set, plus message, cookies, headers and
 * body bytes.
 */
package cn.com.evteria.basetool.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpResponse
{
	String message = "";
	int statusCode = -1;
	ArrayList<String> cookies = new ArrayList(1);
	HashMap<String, List<String>> headers = new HashMap(6);

	byte[] body;

	public final byte[] getBody()
	{
		return this.body;
	}
}
