/*
 * Single-method callback through which a boolean result is delivered.
 */
package com.zenrador.listener;

/**
 * BooleanListener.
 *
 */

public interface BooleanListener {

    void onResult(boolean tf);
}
