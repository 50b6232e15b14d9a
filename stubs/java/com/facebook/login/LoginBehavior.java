// Stand-in for the Facebook SDK's LoginBehavior (no registry serves it).
package com.facebook.login;

/**
 * One value here; the SDK's enum has several.
 */
public enum LoginBehavior { NATIVE_WITH_FALLBACK }
