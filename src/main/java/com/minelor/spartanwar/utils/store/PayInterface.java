/*
 * Operations a store backend offers to PayManager, which builds a GooglePay as its backend.
 */
package com.minelor.spartanwar.utils.store;

public interface PayInterface {
    abstract void buyItem(String sku);
    abstract void comfirOrder();
    abstract boolean init(PayManager payManager);
    abstract boolean isReady();
    abstract void queryPurchasesAsync();
    abstract void release();
}
