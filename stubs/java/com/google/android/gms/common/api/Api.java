// Stand-in for Google Play services' Api (no registry serves Play services here): a token that
// GoogleApiClient.Builder.addApi accepts.
package com.google.android.gms.common.api;

public final class Api {
}
