/*
 * A callback with an exit-login status and the id of the user it concerns.
 */
package com.zenlerel.client.sdk.user;

public interface ExitLoginCallback {
    void callback(int status, int userId);
}
