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
     * The number in the store's price text, e.g. "$4.99" gives 4.99; 0 when the price is unknown.
     */
    public static Double getEventPrice(String sku) {
        String price = GameActivity.gameActivity.mHashMap.get(sku);
        if (price != null) {
            try {
                return Double.valueOf(price.replaceAll("[^0-9.]", ""));
            } catch (NumberFormatException e) {
            }
        }
        return 0.0;
    }
}
