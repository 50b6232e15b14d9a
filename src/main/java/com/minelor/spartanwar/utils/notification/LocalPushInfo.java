/*
 * Plain holder with public fields; ntfID is a boxed Long, so it may be null.
 */
package com.minelor.spartanwar.utils.notification;

/**
 * One local push that the game queued: its text and the id the game cancels it by.
 */
public class LocalPushInfo {
    public Long ntfID;
    public String alertBody;
}
