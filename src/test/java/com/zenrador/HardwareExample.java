/*
 * Wires the four hardware implementations into the helper returned by BZHelperFunc.getInstance and
 * drives each one in turn, printing results instead of asserting them. The card steps feed each
 * other: a block is written and read back, a CPU card is reset, a GET CHALLENGE APDU is sent, and
 * the returned bytes are DES-encrypted. The scanner needs init before startScan and release
 * afterwards. Broadcasts sent by the system calls are collected by Robolectric and printed at the
 * end.
 */
package com.zenrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.zenrador.hardware.IKeycode;
import com.zenrador.hardware.IScan;
import com.zenrador.hardware.ISystem;
import com.zenrador.icreader.CardReadManager;
import com.zenrador.icreader.Utilities;
import com.zenrador.keyboard.KeycodeImpl;
import com.zenrador.scanner.ScannerManagerImpl;
import com.zenrador.system.SystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Uses the library as a caller does: mvn -B test -Dtest=HardwareExample
 * (-Dph663.card=FILE -Dscanner.port=FILE for other inputs than the samples in stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareExample {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Each implementation is set here, before the matching getter is called below.
        BZHelperFunc helper = BZHelperFunc.getInstance();
        helper.setKeyBoardManagerImpl(new KeycodeImpl());
        helper.setCardReadManagerImpl(new CardReadManager());
        helper.setScannerManagerImpl(ScannerManagerImpl.getInstance());
        helper.setSystemApiImpl(new SystemManager(app));

        IKeycode keys = helper.getKeyBoardManagerImpl();
        System.out.println("keys 0-9: " + keys.getNumber0() + " " + keys.getNumber1() + " " + keys.getNumber2() + " "
                + keys.getNumber3() + " " + keys.getNumber4() + " " + keys.getNumber5() + " " + keys.getNumber6() + " "
                + keys.getNumber7() + " " + keys.getNumber8() + " " + keys.getNumber9());
        System.out.println("keys enter " + keys.getEnter() + ", point " + keys.getPoint() + ", delete " + keys.getDelete()
                + ", find " + keys.getFind() + ", revent " + keys.getRevent() + ", firm " + keys.getFirm()
                + ", function " + keys.getFunction() + ", cancel " + keys.getCancel() + ", add " + keys.getAdd());

        CardReadManager card = helper.getCardReadManagerImpl();
        // Six 0xFF bytes, the key CardReadManagerTest calls FACTORY_KEY; the 0x60 passed below is
        // the key type that test names KEY_A.
        byte[] keyA = {-1, -1, -1, -1, -1, -1};
        // Init runs before any card operation; the tests expect it to return 0 even with no card
        // present.
        System.out.println("card init: " + card.Init());
        System.out.println("card number: " + card.getCardNum());
        System.out.println("block 4: " + hex(card.readM1CardChunkData(0x60, (byte) 4, keyA)));
        // The sixteen ASCII characters fill exactly one sixteen-byte block, so the read-back
        // should show them as 32 hex digits.
        byte[] data = "zenrador block 4".getBytes();
        System.out.println("write block 4: " + card.writeM1CardChunkData(0x60, (byte) 4, keyA, data));
        System.out.println("block 4 read back: " + hex(card.readM1CardChunkData(0x60, (byte) 4, keyA)));
        System.out.println("cpu reset ATS: " + card.cardCpuReset());
        // The response holds the status word and the data as hex, or is null when no CPU card
        // answers.
        String[] challenge = card.sendAPDU(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        System.out.println("GET CHALLENGE: " + (challenge == null ? null : "status " + challenge[0] + ", data " + challenge[1]));
        // Takes two hex digits per byte, so 16 digits give 8 bytes; a null response leaves an
        // empty array and the loop is skipped.
        byte[] challengeBytes = new byte[challenge == null ? 0 : challenge[1].length() / 2];
        for (int i = 0; i < challengeBytes.length; i++) {
            challengeBytes[i] = (byte) Integer.parseInt(challenge[1].substring(2 * i, 2 * i + 2), 16);
        }
        // The eight ASCII bytes of the string serve as the DES key.
        System.out.println("DES of the challenge: " + hex(card.desCrypto(challengeBytes, "12345678".getBytes())));

        IScan scan = helper.getScannerManagerImpl();
        BlockingQueue<String> codes = new LinkedBlockingQueue<>();
        scan.init();
        scan.startScan(codes::add);
        // poll waits up to five seconds and prints null if no code arrives.
        System.out.println("scanned: " + codes.poll(5, TimeUnit.SECONDS));
        scan.release();

        ISystem system = helper.getSystemApiImpl();
        // Writing 0 makes isWifiEnable report false, because each status counts as enabled unless
        // its setting is zero.
        Settings.Global.putInt(app.getContentResolver(), "wifi_status", 0);
        System.out.println("wifi " + system.isWifiEnable() + ", ethernet " + system.isEthernetEnable()
                + ", mobile " + system.isMobileNetworkEnable());
        system.silenceInstall("/sdcard/update.apk");
        System.out.println("time set: " + system.updateSystemTime(System.currentTimeMillis()));
        system.wifiEnable(true);
        system.wifiConfig("shop", "secret", "WPA");
        system.ethernetEnable(true);
        system.ethernetConfig("static", "192.0.2.10", "192.0.2.1", "255.255.255.0", "192.0.2.53", "192.0.2.54");
        system.mobileNetworkEnable(false);
        system.reboot();
        system.updateSystem();
        system.systemResetFactory();
        // Robolectric records each sent broadcast, so the calls above can be shown here by action
        // and extras.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
        }
        System.out.println("MAC eth0, wlan0: " + Arrays.toString(system.getMacAddress()));
    }

    /**
     * Passes null through so that a failed read prints null instead of throwing.
     */
    private static String hex(byte[] bytes) {
        return bytes == null ? null : Utilities.byte2HexStr(bytes);
    }
}
