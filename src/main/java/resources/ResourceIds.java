/*
 * Holds one integer constant, resId, as a public compile-time value.
 */
package resources;

public final class ResourceIds {

    public static final int resId = 2131231011;

}
