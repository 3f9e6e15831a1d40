/*
 * Mutable record of a user's id, name and header string, filled through setters; it has no
 * getters, so outside this class its values can only be read through toString.
 */
package com.zenlerel.client.sdk.user;

public class User {
    private int userId;
    private String userName;
    private String userHeader;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", userHeader='" + userHeader + '\'' +
                '}';
    }
}
