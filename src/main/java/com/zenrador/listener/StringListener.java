/*
 * Single-method callback through which ScanThread delivers each value it reads.
 */
package com.zenrador.listener;

/**
 * StringListener.
 *
 */

public interface StringListener {

    void onResult(String result);
}
