package app.util.collect;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;
import java.util.List;

/**
 * Static pass-throughs to SequencesKt.asSequence and SequencesKt.toList; nothing is added or checked.
 */
public final class IterableBridge {

    public static Sequence fromIterator(final Iterator iterator) {
        return SequencesKt.asSequence(iterator);
    }

    public static List toList(final Sequence sequence) {
        return SequencesKt.toList(sequence);
    }
}
