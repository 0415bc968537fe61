package app.util.collect;

import java.util.Iterator;
import java.util.List;

/**
 * Static pass-throughs to kd.f_2.a and kd.h_2.d; nothing is added or checked.
 */
public final class IterableBridge extends kd.h_2 {

    public static kd.b_2 fromIterator(final Iterator i) {
        return kd.f_2.a(i);
    }

    public static List toList(final kd.b_2 o) {
        return kd.h_2.d(o);
    }
}
