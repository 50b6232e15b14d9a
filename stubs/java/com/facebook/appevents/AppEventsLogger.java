// Stand-in for the Facebook SDK's AppEventsLogger (no registry serves it): logs each purchase through
// android.util.Log, tag "AppEventsLogger", e.g. "logPurchase 0.99 USD".
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private AppEventsLogger() { }

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("AppEventsLogger", "logPurchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
