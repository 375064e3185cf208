// Stand-in for Google Play services' Api (not served here): names an API a GoogleApiClient is
// built with, e.g. Fitness.HISTORY_API.
package com.google.android.gms.common.api;

public final class Api<O> {
}
