// Stand-in for Google Play services' Api (com.google.android.gms.common.api): the watch and Play
// services cannot be had here. It only names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
