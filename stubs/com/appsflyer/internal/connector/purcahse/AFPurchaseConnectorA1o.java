// Stand-in for AppsFlyer's internal AFPurchaseConnectorA1o, which can't be had. It is no working
// decoder: getOriginalPriceAmountMicros(int[]) leaves the keys as they are and
// getPriceAmountMicros(int) hands back its argument, so packed-word keys stay undecoded.
package com.appsflyer.internal.connector.purcahse;

public class AFPurchaseConnectorA1o {
    public static final Object getPriceAmountMicros = new Object();
    public static int getPriceCurrencyCode;
    public static int getPackageName;
    public static int getOriginalPriceAmountMicros;

    public static void getOriginalPriceAmountMicros(int[] keys) {
    }

    public static int getPriceAmountMicros(int half) {
        return half;
    }
}
