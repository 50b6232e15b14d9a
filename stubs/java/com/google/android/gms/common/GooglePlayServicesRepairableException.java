// Stand-in for Google Play services' GooglePlayServicesRepairableException (no registry serves Play services here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
