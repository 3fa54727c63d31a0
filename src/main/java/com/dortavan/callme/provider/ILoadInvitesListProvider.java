/*
 * Receives a list of invites of type T, or a bare failure signal.
 */
package com.dortavan.callme.provider;

import java.util.List;

public interface ILoadInvitesListProvider <T> {
    void onLoadInvitesListComplete(List<T> result);

    void onLoadInvitesListFailed();
}
