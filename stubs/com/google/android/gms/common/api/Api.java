/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves: only the
 * members the app calls. See README.md, stubs/.
 */
package com.google.android.gms.common.api;

/**
 * A service that a GoogleApiClient is built with.
 */
public final class Api {
}
