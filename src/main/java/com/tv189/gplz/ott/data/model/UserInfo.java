/*
 * Empty data model with only a no-argument constructor and no fields.
 */
package com.tv189.gplz.ott.data.model;

public class UserInfo {

    public UserInfo() {
    }
}
