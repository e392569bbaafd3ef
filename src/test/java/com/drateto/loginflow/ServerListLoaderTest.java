package com.drateto.loginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.auth.ServerConfig;
import app.prefs2.EncryptedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server list reply gives the quote and trade servers the app connects to. */
@RunWith(RobolectricTestRunner.class)
public class ServerListLoaderTest {

    private final List<Integer> codes = new ArrayList<>();
    private ServerListLoader.ServerIpList received;
    private ServerListLoader.ServerInfoV1 receivedV1;

    @Before
    public void setUp() {
        FlowSettings settings = FlowManager.getInstance().getSettings();
        settings.activity = Robolectric.buildActivity(Activity.class).create().get();
        settings.appVersion = "DRT";
    }

    @After
    public void tearDown() {
        ServerConfig.pIp = null;
        ServerConfig.ipaIp = "";
    }

    private ServerListLoader loader(String reply, final boolean testServers) {
        ServerListLoader loader = new ServerListLoader(FlowManager.getInstance().getSettings().activity, reply,
                new ServerListLoader.ClientEnvironment() {
                    public boolean isEnabled() {
                        return testServers;
                    }

                    public void setClientIp(String ip) {
                    }

                    public boolean useAltPort() {
                        return false;
                    }
                });
        loader.setCallback(new ServerListLoader.ResponseCallback() {
            public void onServerInfo(int code, ServerListLoader.ServerInfoV1 result) {
                codes.add(code);
                receivedV1 = result;
            }

            public void onIpList(int code, ServerListLoader.ServerIpList result) {
                codes.add(code);
                received = result;
            }
        });
        return loader;
    }

    @Test
    public void replyListsTheServersOfEachKind() {
        loader("<ServerIP>M$m.example@#$p$10.0.0.1:80@#$p$10.0.0.2:80@#$IPA$10.0.0.3:443@#$</ServerIP>"
                + "<ProxyIP>10.0.0.9,</ProxyIP>", false).run();

        assertEquals(5, (int) codes.get(codes.size() - 1));
        assertEquals("m.example", received.mobileHost);
        assertEquals(2, received.ipGroups.get("p").size());
        assertEquals("10.0.0.3:443", received.ipGroups.get("IPA").get(0));
        assertEquals("10.0.0.9", received.ipGroups.get("proxy").get(0));
        assertNull(received.noIpReason);
    }

    @Test
    public void testServerSettingReplacesTheTradeServers() {
        ServerConfig.pIp = "127.0.0.1:8531";
        loader("<ServerIP>p$10.0.0.1:80@#$IPA$10.0.0.3:443@#$</ServerIP>", true).run();

        assertEquals(1, received.ipGroups.get("p").size());
        assertEquals("127.0.0.1:8531", received.ipGroups.get("p").get(0));
    }

    @Test
    public void replyWithoutServersReportsNoServer() {
        loader("<ServerIP></ServerIP>", false).run();

        assertEquals(6, (int) codes.get(0));
    }

    @Test
    public void testServerSettingReplacesTheOnlyServerGroup() {
        ServerConfig.ipaIp = "127.0.0.1:443";
        loader("<ServerIP>IPA$10.0.0.3:443@#$</ServerIP>", true).run();

        assertEquals(1, received.ipGroups.get("IPA").size());
        assertEquals("127.0.0.1:443", received.ipGroups.get("IPA").get(0));
    }

    @Test
    public void firstVersionReplyWithoutProxyListsTheServers() {
        EncryptedPreferences ep = new EncryptedPreferences(FlowManager.getInstance().getSettings().activity);
        ep.initDefault();
        ep.putStringNow("version", "V1");

        loader("<ServerIP>IPA$10.0.0.3:443@#$</ServerIP><TP>Y</TP>", false).run();

        assertEquals(5, (int) codes.get(codes.size() - 1));
        assertEquals("10.0.0.3:443", receivedV1.ipAddresses.get(0));
        assertNull(receivedV1.proxyIp);
    }
}
