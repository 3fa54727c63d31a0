/*
 * Receives a profiles-count result of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

public interface ILoadProfilesCountProvider<T> {
    void onLoadProfilesCountComplete(T result);

    void onLoadProfilesCountFailed();
}
