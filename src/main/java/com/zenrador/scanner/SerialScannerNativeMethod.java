package com.zenrador.scanner;

/**
 * calling c native method.
 */

public class SerialScannerNativeMethod {
    /**
     * Open the serial scanner device.
     *
     */
    public native static int initDevice();

    /**
     * Read the data on the serial port.
     * First call initDevice() device, then call the readValue() function.
     * If the return is null, nothing was read.
     * synchronized with uinitDevice(), so the device is not closed during a read.
     *
     * @return
     */
    public native static synchronized String readValue();

    /**
     * @param fd     int
     * @param buffer byte[]
     * @return
     */
    public native static int sendValue(int fd, byte[] buffer);

    /**
     * close device.
     *
     * @return
     */
    public native static synchronized int uinitDevice();

    static {
        // Loads the native library when the class is first used; the native methods fail without
        // it.
        System.loadLibrary("scanner");
    }

}
