/*
 * Receives a create-invite result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadCreateInviteProvider<T> {
    void onLoadCreateInviteComplete(T result);

    void onLoadCreateInviteFailed();
}
