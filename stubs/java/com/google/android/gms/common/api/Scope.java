// Stand-in for Google Play services' Scope (no registry serves Play services here): a token that
// GoogleApiClient.Builder.addScope accepts.
package com.google.android.gms.common.api;

public final class Scope {
}
