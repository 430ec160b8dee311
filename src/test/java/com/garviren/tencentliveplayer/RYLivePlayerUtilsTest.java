package com.garviren.tencentliveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import authservice.AuthServiceStandIn;

import org.junit.Test;

public class RYLivePlayerUtilsTest {

    @Test
    public void theAuthServiceRefusesAndGivesNoPlayUrl() throws Exception {
        HttpServer server = AuthServiceStandIn.start(0);
        try {
            System.setProperty("ryliveplayer.authUrl", "http://127.0.0.1:" + server.getAddress().getPort());
            RYLivePlayerUtils utils = new RYLivePlayerUtils();
            assertEquals(false, utils.checkAuth("/auth", JSON.parseObject("{key:'k',packageName:'com.example.app',module:'livePlayer'}")));
            assertNull(utils.getPlayUrlWithParam("/playUrl", JSON.parseObject("{streamName:'s',time:60}")));
            // A request with fewer keys is refused too.
            assertEquals(false, utils.checkAuth("/auth", JSON.parseObject("{key:'k'}")));
        } finally {
            System.clearProperty("ryliveplayer.authUrl");
            server.stop(0);
        }
    }
}
