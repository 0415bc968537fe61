package barcode;

/**
 * Module widths of the UPC/EAN guard and digit patterns.
 */
final class UpcEanPatterns {

  static final int[] START_END_PATTERN = {1, 1, 1};

  static final int[] END_PATTERN = {1, 1, 1, 1, 1, 1};

  /**
   * Rows 0-9 are the odd-parity (L) digit patterns, rows 10-19 the even-parity (G) ones.
   */
  static final int[][] L_AND_G_PATTERNS = {
      {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
      {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2},
      {1, 1, 2, 3}, {1, 2, 2, 2}, {2, 2, 1, 2}, {1, 1, 4, 1}, {2, 3, 1, 1},
      {1, 3, 2, 1}, {4, 1, 1, 1}, {2, 1, 3, 1}, {3, 1, 2, 1}, {2, 1, 1, 3}
  };

  private UpcEanPatterns() {
  }
}
