// Part of the Firebase Dynamic Links stand-in (see FirebaseDynamicLinks): the locally made short
// link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
