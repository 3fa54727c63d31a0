/*
 * Receives a messaging registration result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadRegisterInGoogleCloudMessagingProvider<T> {
    void onLoadRegisterInGoogleCloudMessagingComplete(T result);

    void onLoadRegisterInGoogleCloudMessagingFailed();
}
