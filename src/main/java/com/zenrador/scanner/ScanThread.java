package com.zenrador.scanner;

import com.zenrador.listener.StringListener;

/**
 * ScanThread.
 *
 */

public class ScanThread extends Thread {
    private static final String TAG = ScanThread.class.getSimpleName();
    private static volatile ScanThread instance;
    private boolean isStart = false;
    private volatile boolean beginRead = false;
    private StringListener stringListener;

    /**
     * Lazily creates the shared reader thread; instance is volatile so the double-checked lock
     * publishes a fully built object.
     */
    public static ScanThread getInstance() {
        if (instance == null) {
            synchronized (ScanThread.class) {
                if (instance == null) {
                    instance = new ScanThread();
                }
            }
        }
        return instance;
    }

    /**
     * start thread.
     */
    private void startThread() {
        // A Thread may be started only once, so the flag guards against
        // IllegalThreadStateException on repeated beginRead calls.
        if (!isStart) {
            start();
            isStart = true;
        }
    }

    /**
     * begin read value.
     */
    public void beginRead() {
        startThread();
        // Set after starting so run() sees it; volatile makes the change visible to the reader
        // thread.
        beginRead = true;
    }

    /**
     * notify to end read value.
     */
    public void endRead() {
        beginRead = false;
    }

    @Override
    public void run() {
        super.run();

        while (true) {
            // interrupted() clears the flag, so the loop exits on the first check after release().
            if (interrupted()) {
                return;
            }

            // Busy-polls the device while reading is enabled; the outer loop keeps spinning when
            // it is not.
            while (beginRead) {
                try {
                    String value = SerialScannerNativeMethod.readValue();
                    if (value != null) {
                        // Only one value is delivered per beginRead, after which the device is
                        // closed here, before the listener runs, so that a listener or caller
                        // starting the next scan keeps its device open.
                        beginRead = false;
                        SerialScannerNativeMethod.uinitDevice();
                        // Throws if no listener was set; the exception is caught and printed.
                        stringListener.onResult(value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * release thread.
     */
    public void release() {
        // release() also drops the singleton, so the next getInstance() builds a fresh, unstarted
        // thread.
        beginRead = false;
        interrupt();
        instance = null;

    }

    /**
     * set stringListener.
     *
     * @param stringListener
     */
    public void setStringListener(StringListener stringListener) {
        this.stringListener = stringListener;
    }
}
