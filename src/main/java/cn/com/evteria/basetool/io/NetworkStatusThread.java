/*
 * Runs testMilinkNetwork for one URL on its own thread so the caller does not wait, and catches
 * any Throwable it throws.
 */
package cn.com.evteria.basetool.io;

import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;

final class NetworkStatusThread extends Thread
{
	final String url;
	final MiAppEntry appEntry;

	NetworkStatusThread(String url, MiAppEntry entry)
	{
		this.url = url;
		this.appEntry = entry;
	}

	@Override
	public final void run()
	{
		try {
			HttpUtils.testMilinkNetwork(this.url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
