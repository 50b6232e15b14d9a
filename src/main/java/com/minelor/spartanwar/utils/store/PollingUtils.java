/*
 * Tracks order ids in a static set and starts one PollingThread per order. Each thread loops while
 * its id is still in the set and under the round limit, sleeping longer each round. finishOrder
 * closes the order in the database and removes its id, which ends that thread's loop at its next
 * check. startPollingResultForUnclosedOrder picks up every unclosed order from the database after
 * a 10-second delay and polls each one.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.db.DBUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class PollingUtils {
	private static final String TAG = "PollingUtils";

	private static final boolean DEBUG = true;

	/**
	 * The loop test is currentTime <= 20, so a thread runs at most 21 rounds.
	 */
	private static final int POLLING_MAX_TIMES = 20;

	/**
	 * Milliseconds, as postDelayed expects: 10000 is ten seconds.
	 */
	private static final long START_POLLING_UNCLOSED_ORDER_DELAY = 10000;
	/**
	 * Used both as a postDelayed delay and as a Thread.sleep step, so both values are in
	 * milliseconds.
	 */
	private static final long DEFAULT_POLLING_DELAY = 60;
	private static final long POLLING_TIME_INTERVAL = 60;
	
	/**
	 * Created lazily by the first PollingThread constructor. run() relies on that having happened
	 * before it reads the set.
	 */
	private static volatile HashSet<String> unfinishedOrders = null;

	private static void addUnfinishedOrder(String orderId) {
		if (unfinishedOrders == null) {
			unfinishedOrders = new HashSet<String>();
		}
		unfinishedOrders.add(orderId);
	}
	
	public static  void clearUnfinishedOrders() {
		if (unfinishedOrders != null) {
			unfinishedOrders.clear();
		}
	}

	public static  void finishOrder(String orderId, boolean isSucceeded) {
		DebugUtil.LogDebug(TAG, String.format("finishOrder, orderId: %s, isSucceeded: %s", orderId, isSucceeded ? "true" : "false"));

		DBUtils.closeOrder(orderId, isSucceeded);
		
		if (unfinishedOrders != null) {
			unfinishedOrders.remove(orderId);
		}
	}

	public static  void startPollingForPayingResult(final OrderInfo order) {
		new PollingThread(order).start();
	}

	public static  void startPollingForPayingResultDelay(final OrderInfo order) {
		startPollingForPayingResultDelay(order, DEFAULT_POLLING_DELAY);
	}

	public static  void startPollingForPayingResultDelay(final OrderInfo order, long delay) {
		GameActivity.gameHandler.postDelayed(new Runnable() {
			public void run() {
				new PollingThread(order).start();
			}

		}, delay);
	}
	
	public static  void startPollingResultForUnclosedOrder() {
		try {	
			GameActivity.gameHandler.postDelayed(new Runnable() {
				public void run() {
					ArrayList<OrderInfo> orders = DBUtils.getAllUserUnclosedOrder();
					DebugUtil.LogInfo(TAG, "unfinished order size: " + orders.size());
					if (orders.size() > 0) {
						for (OrderInfo order : orders) {
							DebugUtil.LogInfo(TAG, "unfinished order: " + order);
							new PollingThread(order).start();
						}
					}
				}

			}, START_POLLING_UNCLOSED_ORDER_DELAY);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}
	
    private static class PollingThread extends Thread {
		private OrderInfo mOrder = null;
		private String mOrderId = null;
		private int currentTime = 0;

		public PollingThread(final OrderInfo order) {
			super.setName("PollingPaymentResult");
			mOrder = order;
			mOrderId = order.getOrderId();
			// The id is registered before start(), so the loop sees it on its first check.
			addUnfinishedOrder(mOrderId);
		}

		public void run() {
			try {
				while (unfinishedOrders.contains(mOrderId) && (currentTime <= POLLING_MAX_TIMES)) {
					GameActivity.gameActivity.mGLView.queueEvent(new Runnable()
					{
						public void run() 
						{
						}
					});
					currentTime ++;
					// The sleep grows linearly: 60, 120, ... up to 60 × 21 = 1260 ms. That totals
					// 60 × 231 = 13860 ms, about 13.9 s, if the order is never finished.
					Thread.sleep(POLLING_TIME_INTERVAL * currentTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }
}
