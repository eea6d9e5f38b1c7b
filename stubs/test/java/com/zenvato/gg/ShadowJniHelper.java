// Stand-in for the native game libmain (the whole SDL game; not rebuilt): a Robolectric shadow of
// JniHelper's natives that prints what the game is told and keeps it for tests.
package com.zenvato.gg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(JniHelper.class)
public class ShadowJniHelper {
    public static final List<String> told = new CopyOnWriteArrayList<>();

    public static void tell(String line) {
        System.out.println("game <- " + line);
        told.add(line);
    }

    @Implementation
    protected static void MessageBoxPaymentResult(String result) {
        tell("MessageBoxPaymentResult(" + result + ")");
    }

    @Implementation
    protected static void onPriceFetchedNative(String sku, String formattedPrice) {
        tell("onPriceFetchedNative(" + sku + ", \"" + formattedPrice + "\")");
    }
}
