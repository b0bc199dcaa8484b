// Stand-in for AppsFlyer's internal AFPurchaseConnectorA1m, which can't be had: only the shared
// lock and loop index that SubscriptionPurchase's character-table decoder uses. It decodes nothing.
package com.appsflyer.internal.connector.purcahse;

public class AFPurchaseConnectorA1m {
    public static final Object getPriceCurrencyCode = new Object();
    public static int getPriceAmountMicros;
}
