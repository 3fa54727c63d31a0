/*
 * Receives a delete-invite result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadDeleteInviteProvider<T> {
    void onLoadDeleteInviteComplete(T result);

    void onLoadDeleteInviteFailed();
}
