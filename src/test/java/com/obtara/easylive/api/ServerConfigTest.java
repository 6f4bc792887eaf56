package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.model.ActivityConfigs;
import com.obtara.easylive.model.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;

/** The app fetches serverconfigs and activityconfigs as MainActivity does; GlobalConfigManager keeps them. */
@RunWith(WithServer.class)
public class ServerConfigTest {

    @Test
    public void theServerConfigIsFetchedAndParsed() throws Exception {
        final boolean[] ready = {false};
        GlobalConfigManager.getInstance().fetchServerConfig(() -> {
            Net.onMainThread();
            ready[0] = true;
            return null;
        });
        Net.until(() -> ready[0]);

        ServerConfig config = GlobalConfigManager.getInstance().getServerConfig();
        assertTrue(config.getWeexResourceMap().get("shop").contains(BackendServer.baseUrl() + "/weex/shop.js"));
        assertEquals(360, config.getVideoWidth());
        assertEquals(0, config.getCountrysafe().getStartliveneedphone());
    }

    @Test
    public void theActivityConfigsAreFetchedAndParsed() throws Exception {
        final boolean[] ready = {false};
        GlobalConfigManager.getInstance().fetchActivityConfigs(() -> {
            ready[0] = true;
            return null;
        });
        Net.until(() -> ready[0]);

        ActivityConfigs configs = GlobalConfigManager.getInstance().getActivityConfigs();
        assertFalse(configs.isteenmodeenabled());
        assertEquals(3, configs.getFollow().repetition);
    }
}
