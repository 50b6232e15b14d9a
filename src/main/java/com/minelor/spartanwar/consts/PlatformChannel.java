/*
 * Names of the release channels; gp_android is the one GameConfig uses.
 */
package com.minelor.spartanwar.consts;

public class PlatformChannel {
    public static final String gp_android = "gp_android";
}
