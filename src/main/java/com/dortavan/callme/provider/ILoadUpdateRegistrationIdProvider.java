/*
 * Receives a registration-id update result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadUpdateRegistrationIdProvider <T> {
    void onLoadUpdateRegistrationIdComplete(T result);

    void onLoadUpdateRegistrationIdFailed();
}
