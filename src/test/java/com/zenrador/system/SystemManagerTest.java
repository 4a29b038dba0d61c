/*
 * Checks that SystemManager turns each call into a broadcast aimed at the com.android.settings
 * package, and that it reads network status from Settings.Global. Robolectric records sent
 * broadcasts, so sent() inspects the newest one after each call. A fresh application and manager
 * are built before every test.
 */
package com.zenrador.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
    private Application app;
    private SystemManager system;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        system = new SystemManager(app);
    }

    /** The last broadcast sent, checked to be the given action for the settings app. */
    private Intent sent(String action) {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast, so it must run right after the call under test; if nothing
        // was sent, get(-1) throws.
        Intent intent = intents.get(intents.size() - 1);
        assertEquals(action, intent.getAction());
        assertEquals("com.android.settings", intent.getPackage());
        return intent;
    }

    @Test
    public void silenceInstallSendsPathAndBoot() {
        system.silenceInstall("/sdcard/app.apk");
        // BOOT is expected to be true even though the call takes only a path.
        Intent intent = sent("com.zenrador.package.QUIET_INSTALL");
        assertEquals("/sdcard/app.apk", intent.getStringExtra("PATH"));
        assertTrue(intent.getBooleanExtra("BOOT", false));
    }

    @Test
    public void updateSystemTimeSendsSecondsAndRefusesATimeBehind() {
        long now = System.currentTimeMillis();
        assertTrue(system.updateSystemTime(now));
        // TIMESTAMP carries whole seconds as an int, so 12_345_678 ms gives 12345; a time five
        // seconds before now is then refused with false.
        assertEquals((int) (now / 1000), sent("com.zenrador.datetimesettings.SETTIME").getIntExtra("TIMESTAMP", 0));
        assertFalse(system.updateSystemTime(now - 5000));
    }

    @Test
    public void statusesAreEnabledUnlessTheirSettingIsZero() {
        // With no setting stored, each status reads as enabled; writing 0 turns it off.
        assertTrue(system.isWifiEnable());
        assertTrue(system.isEthernetEnable());
        assertTrue(system.isMobileNetworkEnable());
        Settings.Global.putInt(app.getContentResolver(), "wifi_status", 0);
        Settings.Global.putInt(app.getContentResolver(), "ethernet_on", 0);
        Settings.Global.putInt(app.getContentResolver(), "mobile_data_status", 0);
        assertFalse(system.isWifiEnable());
        assertFalse(system.isEthernetEnable());
        assertFalse(system.isMobileNetworkEnable());
    }

    @Test
    public void enableBroadcastsCarryTheStatus() {
        // Each enable call sends its own action with the flag as the STATUS extra. The defaults
        // are the opposite of the expected value, so a missing extra fails the check.
        system.wifiEnable(true);
        assertTrue(sent("com.zenrador.networkparameters.WIFI_CTL").getBooleanExtra("STATUS", false));
        system.ethernetEnable(false);
        assertFalse(sent("com.zenrador.networkparameters.ETH_CTL").getBooleanExtra("STATUS", true));
        system.mobileNetworkEnable(true);
        assertTrue(sent("com.zenrador.networkparameters.DATA_CTL").getBooleanExtra("STATUS", false));
    }

    @Test
    public void wifiConfigSendsSsidPasswordAndType() {
        system.wifiConfig("shop", "secret", "WPA");
        Intent intent = sent("com.zenrador.networkparameters.WIFI_CFG");
        assertEquals("shop", intent.getStringExtra("SSID"));
        assertEquals("secret", intent.getStringExtra("PASSWD"));
        assertEquals("WPA", intent.getStringExtra("TYPE"));
    }

    @Test
    public void ethernetConfigSendsAddressesOnlyForStatic() {
        system.ethernetConfig("static", "192.0.2.10", "192.0.2.1", "255.255.255.0", "192.0.2.53", "192.0.2.54");
        Intent intent = sent("com.zenrador.networkparameters.ETH_CFG");
        assertEquals("static", intent.getStringExtra("MODE"));
        assertEquals("192.0.2.10", intent.getStringExtra("IP"));
        assertEquals("192.0.2.1", intent.getStringExtra("GATEWAY"));
        assertEquals("255.255.255.0", intent.getStringExtra("NETMASK"));
        assertEquals("192.0.2.53", intent.getStringExtra("DNS1"));
        assertEquals("192.0.2.54", intent.getStringExtra("DNS2"));

        // For dhcp only MODE is sent and the address arguments are dropped, which leaves a single
        // extra.
        system.ethernetConfig("dhcp", "192.0.2.10", "192.0.2.1", "255.255.255.0", "192.0.2.53", "192.0.2.54");
        intent = sent("com.zenrador.networkparameters.ETH_CFG");
        assertEquals("dhcp", intent.getStringExtra("MODE"));
        assertEquals(1, intent.getExtras().size());
    }

    @Test
    public void systemControlBroadcasts() {
        system.reboot();
        // sent() already asserts the action, so these three calls need no further checks.
        sent("com.zenrador.systemcontrol.REBOOT");
        system.updateSystem();
        sent("com.zenrador.systemcontrol.UPDATE_SYSTEM");
        system.systemResetFactory();
        sent("com.zenrador.systemcontrol.FACTORY_RESET");
    }

    @Test
    public void macAddressesAreEthernetThenWlanInColonForm() {
        // Expects two addresses, ethernet then wlan, each made of six upper-case hex pairs joined
        // by colons.
        String[] mac = system.getMacAddress();
        assertEquals(2, mac.length);
        for (String address : mac) {
            assertTrue(address, address.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        }
    }
}
