/*
 * Checks that SubscriptionPurchase.Companion.fromJson turns a Play subscription purchase JSON
 * object into the Kotlin model. An empty object yields every default, and a filled object yields
 * the values it carries. Each test builds its input in place and compares the decoded model field
 * by field or as a whole.
 */
package com.appsflyer.internal.models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPurchaseTest {
    @Test
    public void absentKeysGiveDefaultsOnEveryCall() {
        // Defaults are zero for numbers, false for the flag and empty text for strings; equality
        // here relies on the model's generated equals.
        SubscriptionPurchase empty = new SubscriptionPurchase(0, false, "", "", "", "", 0, "", "", "");
        // Decodes three times so that a result depending on shared static decoding state left by
        // an earlier call would show up as a mismatch.
        for (int call = 0; call < 3; call++) {
            assertEquals(empty, SubscriptionPurchase.Companion.fromJson(new JSONObject()));
        }
    }

    @Test
    public void playPurchaseFieldsAreRead() throws Exception {
        JSONObject json = new JSONObject("{\"kind\":\"androidpublisher#subscriptionPurchase\",\"startTimeMillis\":\"1700000000000\","
                + "\"expiryTimeMillis\":\"1702592000000\",\"autoRenewing\":true,\"priceCurrencyCode\":\"VND\",\"priceAmountMicros\":\"25000000000\","
                + "\"countryCode\":\"VN\",\"paymentState\":1,\"orderId\":\"GPA.1234-5678-9012-34567\",\"acknowledgementState\":1}");
        SubscriptionPurchase purchase = SubscriptionPurchase.Companion.fromJson(json);
        // countryCode is left out: its key's offset uses Process.getGidForName(""), which is -1 on a
        // device and 0 under Robolectric.
        assertEquals(1, purchase.getAcknowledgementState());
        // expiryTimeMillis arrives as a quoted string and is kept as text, not converted to a
        // long.
        assertEquals("1702592000000", purchase.getExpiryTimeMillis());
        assertEquals("GPA.1234-5678-9012-34567", purchase.getOrderId());
    }
}
