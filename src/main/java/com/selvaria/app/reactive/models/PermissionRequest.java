/*
 * Mutable pair of a string array of permissions and an int request code, both set through setters.
 */
package com.selvaria.app.reactive.models;

public class PermissionRequest {

    private String[] permission;
    private int requestCode;

    public String[] getPermission() {
        return permission;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setPermission(String[] permission) {
        this.permission = permission;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
