/*
 * Implements IScan over the native serial-scanner calls and the shared ScanThread singleton.
 * startScan opens the device, hands the listener to the thread and sets it reading. The thread
 * then closes the device after delivering one value. stopScan only clears the read flag, while
 * release also closes the device.
 */
package com.zenrador.scanner;

import com.zenrador.hardware.IScan;
import com.zenrador.listener.StringListener;

/**
 * ScannerManagerImpl.
 *
 */

public class ScannerManagerImpl implements IScan {

    private static ScannerManagerImpl instance;

    /**
     * get ScannerManagerImpl instance.
     *
     * @return
     */
    public static ScannerManagerImpl getInstance() {
        if (instance == null) {
            synchronized (ScannerManagerImpl.class) {
                if (instance == null) {
                    instance = new ScannerManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * begin scan, need initDevice(),readValue() in thread.
     */
    public void getScan(StringListener stringListener) {
        // The device must be opened before the thread reads. beginRead also starts the thread on
        // its first call.
        SerialScannerNativeMethod.initDevice();
        ScanThread.getInstance().setStringListener(stringListener);
        ScanThread.getInstance().beginRead();
    }

    @Override
    public void init() {
        SerialScannerNativeMethod.initDevice();
    }

    @Override
    public void startScan(StringListener listener) {
        getScan(listener);
    }

    @Override
    public void stopScan() {
        // The thread itself keeps running and only its read loop stops. The device stays open.
        ScanThread.getInstance().endRead();
    }

    /**
     * notify to release resource.
     */
    @Override
    public void release() {
        ScanThread.getInstance().endRead();
        SerialScannerNativeMethod.uinitDevice();
    }
}
