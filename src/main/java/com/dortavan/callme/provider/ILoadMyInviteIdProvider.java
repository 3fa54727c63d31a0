/*
 * Receives an invite-id result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadMyInviteIdProvider<T> {
    void onLoadMyInviteIdComplete(T result);

    void onLoadMyInviteIdFailed();
}
