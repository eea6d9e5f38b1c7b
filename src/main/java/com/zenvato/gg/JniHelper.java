/*
 * Loads the native library "main" and declares the native callbacks for payment results and
 * prices.
 */
package com.zenvato.gg;

abstract public class JniHelper {
    static {
        System.loadLibrary("main");
    }

    public static native void MessageBoxPaymentResult(String result);
    public static native void onPriceFetchedNative(String sku, String formattedPrice);
}
