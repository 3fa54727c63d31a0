/*
 * Receives a resolved address of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadAddressFromLocationProvider<T> {
	void onLoadAddressFromLocationComplete(T result);

	void onLoadAddressFromLocationFailed();
}
