// Stand-in for Google Play services' Api (sign-in services are not rebuilt): names an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
