/*
 * Receives a set-status result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadSetStatusProvider <T> {
    void onLoadSetStatusComplete(T result);

    void onLoadSetStatusFailed();
}
