/*
 * Static settings for the build: a fixed platform channel, a billing flag set at run time, and a
 * price reader. getEventPrice reads the store price text that GameActivity keeps by product id and
 * turns it into a number for events.
 */
package com.minelor.spartanwar.consts;

import com.minelor.spartanwar.GameActivity;

public class GameConfig {
    private static String platformChannel = PlatformChannel.gp_android;
    private static boolean supportGoogleBilling = false;

    public static String getPlatformChannel() {
        return platformChannel;
    }

    public static boolean isSupportGoogleBilling() {
        return supportGoogleBilling;
    }

    public static void setSupportGoogleBilling(boolean support) {
        supportGoogleBilling = support;
    }

    /**
     * The number in the store's price text, e.g. "$4.99" and "4,99 €" give 4.99; 0 when the price
     * is unknown. The last "." or "," is the decimal mark unless exactly three digits follow it.
     */
    public static Double getEventPrice(String sku) {
        // No price text for the sku yields null here, and the method returns 0.
        String price = GameActivity.gameActivity.mHashMap.get(sku);
        if (price != null) {
            try {
                // Keeps only digits and separators: "1.234,56 zł" becomes "1.234,56".
                String number = price.replaceAll("[^0-9.,]", "");
                int mark = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
                // "$1,000" gives "1,000": the mark is at 1 and 5 − 1 = 4, so it is a thousands
                // mark and the result is 1000; "¥500" has no mark and gives 500.
                if (mark < 0 || number.length() - mark == 4) {
                    return Double.valueOf(number.replaceAll("[.,]", ""));
                }
                // "1.234,56": the mark is the comma at 5, 8 − 5 = 3, so the text becomes "1234" +
                // "." + "56" = 1234.56.
                return Double.valueOf(number.substring(0, mark).replaceAll("[.,]", "") + "." + number.substring(mark + 1));
            } catch (NumberFormatException e) {
            }
        }
        // Also reached when the text has no digits, such as "" or ".", since Double.valueOf throws
        // on those.
        return 0.0;
    }
}
