/*
 * Tests IterableBridge's sequence over an iterator. It lists its items once and refuses a second
 * pass with IllegalStateException, because the iterator is spent. An empty iterator yields an
 * empty list.
 */
package app.util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import kotlin.sequences.Sequence;

import org.junit.Test;

public class IterableBridgeTest {

  @Test
  public void iteratorSequenceListsOnceThenRefusesASecondPass() {
    Sequence sequence = IterableBridge.fromIterator(Arrays.asList("a", "b", "c").iterator());

    assertEquals(Arrays.asList("a", "b", "c"), IterableBridge.toList(sequence));
    assertThrows(IllegalStateException.class, () -> IterableBridge.toList(sequence));
    assertEquals(Collections.emptyList(),
        IterableBridge.toList(IterableBridge.fromIterator(Collections.emptyIterator())));
  }
}
