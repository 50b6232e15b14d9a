// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (no registry serves Play services here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
