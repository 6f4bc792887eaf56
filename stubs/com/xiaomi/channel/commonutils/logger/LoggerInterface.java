// Stand-in for the Xiaomi MiPush SDK, distributed by the vendor and served by no registry: no network, no push service.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
