package barcode;

/**
 * UPC-E parity of the six digits per check digit (number system 0): bit 5 is the first digit,
 * a set bit means even parity (G pattern).
 */
final class UpcEPatterns {

  static final int[] PARITY_PATTERNS = {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25};

  private UpcEPatterns() {
  }
}
