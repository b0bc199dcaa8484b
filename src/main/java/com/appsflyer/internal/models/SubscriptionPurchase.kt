/*
 * Holds one subscription purchase record and builds it from a JSONObject. The companion's fromJson
 * reads ten fields with optInt, optBoolean or optString and passes them to the constructor. Each
 * field key is produced at call time by one of two private decoders and then interned.
 * scrambledText XORs characters from a shared table, while scrambledTextFromWords runs packed ints
 * through sixteen rounds of round keys. Both decoders hold a lock on a field of a helper class and
 * keep their loop state in that class's static fields. A missing key falls back to the org.json
 * default (0, false or an empty string) instead of throwing.
 */
package com.appsflyer.internal.models

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.appsflyer.internal.connector.purcahse.AFPurchaseConnectorA1m
import com.appsflyer.internal.connector.purcahse.AFPurchaseConnectorA1o
import org.json.JSONObject

/**
 * Times and price amounts are kept as String, so callers must parse them. The generated equals,
 * hashCode and copy cover all ten properties.
 */
public data class SubscriptionPurchase(
    public val acknowledgementState: Int,
    public val autoRenewing: Boolean,
    public val countryCode: String,
    public val expiryTimeMillis: String,
    public val kind: String,
    public val orderId: String,
    public val paymentState: Int,
    public val priceAmountMicros: String,
    public val priceCurrencyCode: String,
    public val startTimeMillis: String,
) {
    /**
     * Because the companion implements Deserialize, callers can write
     * SubscriptionPurchase.fromJson(obj) without creating an instance.
     */
    public companion object : Deserialize<SubscriptionPurchase> {
        // Parity counters used for control-flow obfuscation.
        private var flowCounter: Int = 1
        /**
         * Both counters are rewritten on every fromJson call, and the % 128 steps keep them in
         * 0..127.
         */
        private var flowState: Int = 0
        /**
         * Read only by scrambledText. A call reads length entries starting at offset, so offset +
         * length must not exceed the table size, or an ArrayIndexOutOfBoundsException is thrown.
         */
        private var encodedChars: CharArray = charArrayOf('j', '\u827e', '\u0475', '\u8649', 'a', '\u826e',
            '\u0471', '\u8649', '\u085b', '\u8a36', '\u0c22', '\u8e3e', '\u100c', '\u9212', '\u14e7', '\u96e2',
            '\u18f9', '\u9ac7', '\u1cc2', '\u9e90', '\u20a4', '\ua2bc', '\u249e', '\ua692', 'c', '\u8262', '\u046f',
            '\u8649', '\u0840', '\u8a33', '\u0c37', '\u8e18', '\u1007', '\u9211', '\u14e7', 'e', '\u8275', '\u046a',
            '\u864e', '\u0846', '\u8a38', '\u0c1a', '\u8e32', '\u1005', '\u9210', '\u14cf', '\u96e6', '\u18f0',
            '\u9ac5', '\u1cdf', '\u9eb0', '\u427e', '\uc06e', '\u466f', '\uc453', '\u4a57', '\uc819', '\u4e3b')
        /**
         * Multiplied by the character index, so index 0 is XORed only with the key argument.
         */
        private var charKey: Long = 3967217659127890445L
        /**
         * Holds 18 entries: 0 to 15 serve one per round, and 16 and 17 are applied after the loop.
         * Each call works on a clone, so whatever the helper does with the keys leaves this array
         * unchanged.
         */
        private var roundKeys: IntArray = intArrayOf(-261867133, 1820190736, 894191035, 833721321, -1518198631, -1412625342, 799516797, -386398559, 1320477964, -196746643, -1719844009, 1981487350, -476469777, 1026586879, 1428108595, -725449318, 2127181555, 2063398165)

        override fun fromJson(json: JSONObject): SubscriptionPurchase {
            val entry: Int = flowCounter + 63
            flowState = entry % 128
            // Each key's length, table offset and XOR char come from arithmetic on platform calls.
            // Changing any of them changes the decoded key, and the field then quietly reads its
            // default.
            val acknowledgementState: Int = json.optInt(scrambledText(Color.argb(0, 0, 0, 0) + 20, (ViewConfiguration.getTouchSlop() shr 8) + 4, (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()).intern())
            // The second argument is how many decoded chars are kept. Six words decode to 12
            // chars, so it may be at most 12.
            val autoRenewing: Boolean = json.optBoolean(scrambledTextFromWords(intArrayOf(2144904824, 1087624665, -707161723, 1325597695, 619780450, 217182507), ImageFormat.getBitsPerPixel(0) + 13).intern())
            val countryCode: String = json.optString(scrambledText(10 - MotionEvent.axisFromString(""), android.os.Process.getGidForName("") + 25, View.getDefaultSize(0, 0).toChar()).intern())
            val expiryTimeMillis: String = json.optString(scrambledText(16 - KeyEvent.normalizeMetaState(0), 35 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), (ViewConfiguration.getTapTimeout() shr 16).toChar()).intern())
            // Two words decode to four chars, which is the most this length can keep.
            val kind: String = json.optString(scrambledTextFromWords(intArrayOf(295443832, -357553406), 4 - View.resolveSize(0, 0)).intern())
            val orderId: String = json.optString(scrambledText(SystemClock.elapsedRealtime().compareTo(0L) + 6, 51 - TextUtils.getCapsMode("", 0, 0), (16914 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()).intern())
            val paymentState: Int = json.optInt(scrambledTextFromWords(intArrayOf(195489214, 978627064, -1538720819, -117820900, 530032705, -1024435561), TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 12).intern())
            // Ten words decode to 20 chars before trimming to the given length.
            val priceAmountMicros: String = json.optString(scrambledTextFromWords(intArrayOf(-561203004, -1315423979, -51563532, -714906308, -1028288532, 588231935, 1897270137, 606016802, -427020172, -607352466), Color.green(0) + 17).intern())
            val priceCurrencyCode: String = json.optString(scrambledTextFromWords(intArrayOf(-561203004, -1315423979, 1607667443, -2129747140, 1004403732, 1262507502, 1878944160, -783343693, 270000692, -536623924), (KeyEvent.getMaxKeyCode() shr 16) + 17).intern())
            val startTimeMillis: String = json.optString(scrambledTextFromWords(intArrayOf(1002230439, -911321038, -3719670, -2051415511, 1648881962, -1061741663, 1598446901, 201792567), (android.os.Process.myTid() shr 22) + 15).intern())
            // Arguments are positional in declaration order, so swapping two String fields would
            // still compile but store the wrong values.
            val subscriptionPurchase = SubscriptionPurchase(acknowledgementState, autoRenewing, countryCode, expiryTimeMillis, kind, orderId, paymentState, priceAmountMicros, priceCurrencyCode, startTimeMillis)
            val check: Int = flowCounter + 5
            flowState = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
            // This call's exit value becomes the starting point for the next call's entry step.
            val exit: Int = flowState + 13
            flowCounter = exit % 128
            return subscriptionPurchase
        }

        // Decodes a string from the shared character table with a position-dependent XOR key.
        private fun scrambledText(length: Int, offset: Int, key: Char): String {
            // The loop index lives in a static field of AFPurchaseConnectorA1m. Without this lock,
            // concurrent callers would overwrite each other's index.
            synchronized(AFPurchaseConnectorA1m.getPriceCurrencyCode) {
                val charArray: CharArray = CharArray(length)
                AFPurchaseConnectorA1m.getPriceAmountMicros = 0
                while (AFPurchaseConnectorA1m.getPriceAmountMicros < length) {
                    val index: Int = AFPurchaseConnectorA1m.getPriceAmountMicros
                    // Example at index 2: table[offset + 2] XOR (2 * charKey) XOR key. toChar then
                    // keeps the low 16 bits.
                    charArray[index] = ((encodedChars[offset + index].code.toLong() xor (index.toLong() * charKey)) xor key.code.toLong()).toInt().toChar()
                    AFPurchaseConnectorA1m.getPriceAmountMicros = index + 1
                }
                return String(charArray)
            }
        }

        // Decodes a string from packed words, two at a time, with a 16-round Feistel cipher.
        private fun scrambledTextFromWords(words: IntArray, length: Int): String {
            // The lock guards the static fields of AFPurchaseConnectorA1o, which serve as the loop
            // index and the two halves.
            synchronized(AFPurchaseConnectorA1o.getPriceAmountMicros) {
                val block: CharArray = CharArray(4)
                // Each pair of words yields four chars. words must therefore have even size, or
                // words[index + 1] overflows on the last pass.
                val output: CharArray = CharArray(words.size shl 1)
                val keys: IntArray = roundKeys.clone()
                AFPurchaseConnectorA1o.getPriceCurrencyCode = 0
                while (AFPurchaseConnectorA1o.getPriceCurrencyCode < words.size) {
                    val index: Int = AFPurchaseConnectorA1o.getPriceCurrencyCode
                    block[0] = (words[index] shr 16).toChar()
                    block[1] = words[index].toChar()
                    block[2] = (words[index + 1] shr 16).toChar()
                    block[3] = words[index + 1].toChar()
                    // Joining the two 16-bit chars rebuilds each original int as the left and
                    // right halves.
                    AFPurchaseConnectorA1o.getPackageName = (block[0].code shl 16) + block[1].code
                    AFPurchaseConnectorA1o.getOriginalPriceAmountMicros = (block[2].code shl 16) + block[3].code
                    // The helper is called on the keys before and after every pair, so its effect
                    // carries across pairs within one call.
                    AFPurchaseConnectorA1o.getOriginalPriceAmountMicros(keys)
                    for (round in 0 until 16) {
                        AFPurchaseConnectorA1o.getPackageName = AFPurchaseConnectorA1o.getPackageName xor keys[round]
                        // In each round the left half is XORed with the round key, and the
                        // helper's result on it is XORed into the right half. The halves are then
                        // swapped.
                        AFPurchaseConnectorA1o.getOriginalPriceAmountMicros = AFPurchaseConnectorA1o.getPriceAmountMicros(AFPurchaseConnectorA1o.getPackageName) xor AFPurchaseConnectorA1o.getOriginalPriceAmountMicros
                        val swapped: Int = AFPurchaseConnectorA1o.getPackageName
                        AFPurchaseConnectorA1o.getPackageName = AFPurchaseConnectorA1o.getOriginalPriceAmountMicros
                        AFPurchaseConnectorA1o.getOriginalPriceAmountMicros = swapped
                    }
                    // This undoes the final swap, then folds keys 16 and 17 into the two halves.
                    val last: Int = AFPurchaseConnectorA1o.getPackageName
                    AFPurchaseConnectorA1o.getPackageName = AFPurchaseConnectorA1o.getOriginalPriceAmountMicros
                    AFPurchaseConnectorA1o.getOriginalPriceAmountMicros = last xor keys[16]
                    AFPurchaseConnectorA1o.getPackageName = AFPurchaseConnectorA1o.getPackageName xor keys[17]
                    val high: Int = AFPurchaseConnectorA1o.getPackageName
                    // Each half is split back into two chars, high part first.
                    block[0] = (high ushr 16).toChar()
                    block[1] = high.toChar()
                    val low: Int = AFPurchaseConnectorA1o.getOriginalPriceAmountMicros
                    block[2] = (low ushr 16).toChar()
                    block[3] = low.toChar()
                    AFPurchaseConnectorA1o.getOriginalPriceAmountMicros(keys)
                    // Writing at position shl 1 works because position advances by two words, so
                    // pair 0 fills chars 0 to 3 and pair 2 fills chars 4 to 7.
                    val position: Int = AFPurchaseConnectorA1o.getPriceCurrencyCode
                    output[position shl 1] = block[0]
                    output[(position shl 1) + 1] = block[1]
                    output[(position shl 1) + 2] = block[2]
                    output[(position shl 1) + 3] = block[3]
                    AFPurchaseConnectorA1o.getPriceCurrencyCode = position + 2
                }
                // Only the first length chars are returned. A length larger than the output size
                // throws.
                return String(output, 0, length)
            }
        }
    }
}
