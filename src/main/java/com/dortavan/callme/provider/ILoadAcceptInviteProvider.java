/*
 * Receives an accept-invite result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadAcceptInviteProvider <T> {
    void onLoadAcceptInviteComplete(T result);

    void onLoadAcceptInviteFailed();
}
