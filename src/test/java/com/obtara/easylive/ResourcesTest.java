package com.obtara.easylive;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void everyRPackageReadsThePackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.tortavio.live.R.string.app_name, com.obtara.easylive.appunion.R.string.app_name);
        assertEquals(com.tortavio.live.R.string.app_name, com.tortavio.base.R.string.app_name);
        assertEquals("EasyLive", context.getString(com.tortavio.live.R.string.app_name));
        assertEquals("com.obtara.easylive.appunion", context.getPackageName());
    }
}
