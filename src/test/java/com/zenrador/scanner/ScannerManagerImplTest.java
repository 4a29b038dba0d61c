/*
 * Feeds codes to ScannerManagerImpl through a file named by the scanner.port property, one code
 * per line. Each test collects the delivered codes in a queue and polls it for up to five seconds
 * per code.
 */
package com.zenrador.scanner;

import static org.junit.Assert.assertEquals;

import com.zenrador.hardware.IScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScannerManagerImplTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty queue.
     */
    private final BlockingQueue<String> codes = new LinkedBlockingQueue<>();

    private static void scannerPort(String lines) throws IOException {
        File file = File.createTempFile("scanner", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), lines);
        System.setProperty("scanner.port", file.getPath());
    }

    @Test
    public void aScanStartedByTheListenerGetsTheNextCode() throws Exception {
        scannerPort("6901234567892\nABC-12345\n");
        ScannerManagerImpl scanner = ScannerManagerImpl.getInstance();
        // Each getScan call delivers one code, so the listener starts the next scan itself to
        // receive the second line.
        scanner.getScan(code -> {
            codes.add(code);
            scanner.getScan(codes::add);
        });
        assertEquals("6901234567892", codes.poll(5, TimeUnit.SECONDS));
        assertEquals("ABC-12345", codes.poll(5, TimeUnit.SECONDS));
        scanner.release();
    }

    @Test
    public void iScanStartScanDeliversACode() throws Exception {
        scannerPort("4006381333931\n");
        IScan scan = ScannerManagerImpl.getInstance();
        // The IScan path calls init before startScan and release at the end.
        scan.init();
        scan.startScan(codes::add);
        assertEquals("4006381333931", codes.poll(5, TimeUnit.SECONDS));
        scan.release();
    }
}
