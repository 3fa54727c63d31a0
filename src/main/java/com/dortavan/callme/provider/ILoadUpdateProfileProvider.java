/*
 * Receives a profile-update result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadUpdateProfileProvider<T> {
	void onLoadUpdateProfileComplete(T result);

	void onLoadUpdateProfileFailed();
}
