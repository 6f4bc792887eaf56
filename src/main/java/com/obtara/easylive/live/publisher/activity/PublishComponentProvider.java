/*
 * Lets callers get the PublishStudio owned by an implementing host, as LivePublishActivity does.
 */
package com.obtara.easylive.live.publisher.activity;

import com.obtara.easylive.live.publisher.component.PublishStudio;

public interface PublishComponentProvider {
    PublishStudio getComponent();
}
