/*
 * Exposes one generated view resource id as a static constant.
 */
package app.ids;

import com.selvaria.app.R;

public final class ResourceIds {

    public final static int viewId = R.id.secondsUnitView;
}
