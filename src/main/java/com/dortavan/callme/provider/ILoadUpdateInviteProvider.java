/*
 * Receives an invite-update result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadUpdateInviteProvider<T> {
	void onLoadUpdateInviteComplete(T result);

	void onLoadUpdateInviteFailed();
}
