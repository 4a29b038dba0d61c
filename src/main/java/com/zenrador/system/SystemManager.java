/*
 * Implements ISystem by broadcasting action intents to the com.android.settings package for
 * installing, setting the clock, network control and configuration, reboot, system update and
 * factory reset. The status queries read integers from Settings.Global instead. MAC addresses are
 * read from the sysfs address files of eth0 and wlan0. The broadcasts are fire-and-forget, so no
 * method learns whether the receiver acted.
 */
package com.zenrador.system;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zenrador.hardware.ISystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemManager implements ISystem {
    /**
     * This field is static, so every instance shares it and each constructor call replaces the
     * Context used by all of them.
     */
    private static Context mContext;

    public SystemManager(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void silenceInstall(String path) {
        Intent silenceInstallIntent = new Intent();
        silenceInstallIntent.setAction("com.zenrador.package.QUIET_INSTALL");
        silenceInstallIntent.setPackage("com.android.settings");
        silenceInstallIntent.putExtra("PATH", path);
        silenceInstallIntent.putExtra("BOOT", true);
        mContext.sendBroadcast(silenceInstallIntent);
    }

    @Override
    public boolean updateSystemTime(long currentTime) {
        Intent updateSystemTimeIntent = new Intent();
        updateSystemTimeIntent.setAction("com.zenrador.datetimesettings.SETTIME");
        updateSystemTimeIntent.setPackage("com.android.settings");
        // The millisecond time is sent as whole seconds cast to int, so 90500 becomes 90.
        updateSystemTimeIntent.putExtra("TIMESTAMP", (int) (currentTime / 1000));
        mContext.sendBroadcast(updateSystemTimeIntent);
        // sendBroadcast returns before the clock changes, so this only compares the requested time
        // with the current clock. For example, with now 5000, currentTime 4500 gives 500 and true,
        // while currentTime 3000 gives 2000 and false. Any future currentTime gives a negative
        // difference and true.
        if ((System.currentTimeMillis() - currentTime) <= 1000) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWifiEnable() {
        // A missing wifi_status key counts as enabled through the default of 1. Any value other
        // than 1 reads as disabled.
        int wifi_status = Settings.Global.getInt(mContext.getContentResolver(), "wifi_status", 1);
        if (wifi_status == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void wifiEnable(boolean enable) {
        Intent wifiEnableIntent = new Intent();
        wifiEnableIntent.setAction("com.zenrador.networkparameters.WIFI_CTL");
        wifiEnableIntent.setPackage("com.android.settings");
        wifiEnableIntent.putExtra("STATUS", enable);
        mContext.sendBroadcast(wifiEnableIntent);
    }

    @Override
    public void wifiConfig(String ssid, String passwd, String type) {
        Intent wifiCfgIntent = new Intent();
        wifiCfgIntent.setAction("com.zenrador.networkparameters.WIFI_CFG");
        wifiCfgIntent.setPackage("com.android.settings");
        wifiCfgIntent.putExtra("SSID", ssid);
        wifiCfgIntent.putExtra("PASSWD", passwd);
        wifiCfgIntent.putExtra("TYPE", type);
        mContext.sendBroadcast(wifiCfgIntent);
    }

    @Override
    public boolean isEthernetEnable() {
        // Same rule as isWifiEnable, applied to the ethernet_on key.
        int ethernet_on = Settings.Global.getInt(mContext.getContentResolver(), "ethernet_on", 1);
        if (ethernet_on == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void ethernetEnable(boolean enable) {
        Intent ethernetEnableIntent = new Intent();
        ethernetEnableIntent.setAction("com.zenrador.networkparameters.ETH_CTL");
        ethernetEnableIntent.setPackage("com.android.settings");
        ethernetEnableIntent.putExtra("STATUS", enable);
        mContext.sendBroadcast(ethernetEnableIntent);
    }

    @Override
    public void ethernetConfig(String mode, String ipAddress, String gateWay, String netMask, String dns1, String dns2) {
        Intent ethernetCfgIntent = new Intent();
        ethernetCfgIntent.setAction("com.zenrador.networkparameters.ETH_CFG");
        ethernetCfgIntent.setPackage("com.android.settings");
        ethernetCfgIntent.putExtra("MODE", mode);
        // A null mode makes equals throw. Only "static" adds the address extras, and any other
        // mode sends MODE alone.
        if (mode.equals("static")) {
            ethernetCfgIntent.putExtra("IP", ipAddress);
            ethernetCfgIntent.putExtra("GATEWAY", gateWay);
            ethernetCfgIntent.putExtra("NETMASK", netMask);
            ethernetCfgIntent.putExtra("DNS1", dns1);
            ethernetCfgIntent.putExtra("DNS2", dns2);
        }
        mContext.sendBroadcast(ethernetCfgIntent);
    }

    @Override
    public boolean isMobileNetworkEnable() {
        // Same rule as isWifiEnable, applied to the mobile_data_status key.
        int mobile_data_status = Settings.Global.getInt(mContext.getContentResolver(), "mobile_data_status", 1);
        if (mobile_data_status == 1) {
            return true;
        }
        return false;
    }

    @Override
    public void mobileNetworkEnable(boolean enable) {
        Intent mobileNetworkIntent = new Intent();
        mobileNetworkIntent.setAction("com.zenrador.networkparameters.DATA_CTL");
        mobileNetworkIntent.setPackage("com.android.settings");
        mobileNetworkIntent.putExtra("STATUS", enable);
        mContext.sendBroadcast(mobileNetworkIntent);
    }

    @Override
    public String[] getMacAddress() {
        // Index 0 holds the ethernet address and index 1 the wireless one. Each falls back to all
        // zeros when its file can't be read.
        String[] MacAddress = new String[2];
        MacAddress[0] = getEthMacAddress();
        MacAddress[1] = getWlanMacAddress();
        return MacAddress;
    }

    @Override
    public void reboot() {
        // The reboot, update and factory-reset broadcasts carry no extras, so the action alone
        // selects the operation.
        Intent rebootIntent = new Intent();
        rebootIntent.setAction("com.zenrador.systemcontrol.REBOOT");
        rebootIntent.setPackage("com.android.settings");
        mContext.sendBroadcast(rebootIntent);
    }

    @Override
    public void updateSystem() {
        Intent updateIntent = new Intent();
        updateIntent.setAction("com.zenrador.systemcontrol.UPDATE_SYSTEM");
        updateIntent.setPackage("com.android.settings");
        mContext.sendBroadcast(updateIntent);
    }

    @Override
    public void systemResetFactory() {
        Intent resetFactoryIntent = new Intent();
        resetFactoryIntent.setAction("com.zenrador.systemcontrol.FACTORY_RESET");
        resetFactoryIntent.setPackage("com.android.settings");
        mContext.sendBroadcast(resetFactoryIntent);
    }

    public static String getEthMacAddress() {
        try {
            // The text is uppercased and cut to 17 characters, the length of six colon-separated
            // hex pairs, which drops the file's trailing newline. A shorter file makes substring
            // throw an unchecked exception that the IOException catch does not take.
            return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, for example when the eth0 address file doesn't exist.
        return "00:00:00:00:00:00";
    }

    public static String getWlanMacAddress() {
        try {
            // Same parsing as getEthMacAddress, applied to wlan0.
            return loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "00:00:00:00:00:00";
    }

    private static String loadFileAsString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        // Only the numRead characters of each chunk are appended, so leftovers from an earlier,
        // longer read are never copied.
        while ((numRead = reader.read(buf)) != -1) {
            fileData.append(String.valueOf(buf, 0, numRead));
        }
        reader.close();
        return fileData.toString();
    }
}
