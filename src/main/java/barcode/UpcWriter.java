package barcode;

/**
 * This class differs from its parent only in the default quiet-zone width.
 */
public abstract class UpcWriter extends OneDimensionalWriter {

  @Override
  public int getDefaultMargin() {
    // Use a different default more appropriate for UPC:
    // the length of the start guard pattern.
    return UpcEanPatterns.START_END_PATTERN.length;
  }
}
