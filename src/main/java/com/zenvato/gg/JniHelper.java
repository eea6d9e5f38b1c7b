package com.zenvato.gg;

abstract public class JniHelper {
    static {
        System.loadLibrary("main");
    }

    public static native void MessageBoxPaymentResult(String s);
    public static native void onPriceFetchedNative(String sku, String formattedPrice);
}
