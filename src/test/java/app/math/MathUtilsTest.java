/*
 * Checks MathUtils: min and max for ints and longs, including Long.MIN_VALUE and a value beyond
 * int range, and that pair keeps its arguments in order.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

  @Test
  public void minMaxAndPairGiveTheirValues() {
    assertEquals(-2, MathUtils.minInt(3, -2));
    assertEquals(3, MathUtils.maxInt(3, -2));
    assertEquals(Long.MIN_VALUE, MathUtils.minLong(0L, Long.MIN_VALUE));
    assertEquals(5_000_000_000L, MathUtils.maxLong(5_000_000_000L, 7L));

    IntPair pair = MathUtils.pair(4, 9);
    assertEquals(4, pair.first);
    assertEquals(9, pair.second);
  }
}
