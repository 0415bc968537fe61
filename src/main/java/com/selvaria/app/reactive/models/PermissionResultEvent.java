/*
 * Immutable carrier posted by BaseActivity.onRequestPermissionsResult; permissions and
 * grantResults are parallel arrays, with entry i of grantResults answering permission i.
 */
package com.selvaria.app.reactive.models;

/**
 * The answer to a permission request, as the host activity received it.
 */
public class PermissionResultEvent {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
