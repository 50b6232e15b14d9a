/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.minelor.galaxyempire2_android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.minelor.galaxyempire2_android.permission.C2D_MESSAGE";
	}
}
