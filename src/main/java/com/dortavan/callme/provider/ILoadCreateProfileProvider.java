/*
 * Receives a create-profile result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadCreateProfileProvider<T> {
	void onLoadCreateProfileComplete(T result);

	void onLoadCreateProfileFailed();
}
