/*
 * Immutable holder of one order id, which DBUtils builds from each unclosed row.
 */
package com.minelor.spartanwar.utils.store;

public class OrderInfo {
    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + "}";
    }
}
