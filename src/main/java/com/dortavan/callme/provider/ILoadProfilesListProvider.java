/*
 * Receives a list of profiles of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

import java.util.List;

public interface ILoadProfilesListProvider<T> {
	void onLoadProfilesComplete(List<T> result);

	void onLoadProfilesListFailed();
}
