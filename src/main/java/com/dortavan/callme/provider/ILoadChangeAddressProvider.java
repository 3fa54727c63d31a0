/*
 * Receives a change-address result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadChangeAddressProvider<T> {
    void onLoadChangeAddressComplete(T result);

    void onLoadChangeAddressFailed();
}
