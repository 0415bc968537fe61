/*
 * Four levels, each carrying a fixed int value returned by getValue; that value differs from the
 * constant's ordinal().
 */
package app.qrcode;

public enum ErrorCorrectionLevel {

    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    private final int value;

    ErrorCorrectionLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private static final ErrorCorrectionLevel[] ORDERED_LEVELS = new ErrorCorrectionLevel[]{
            M, L, H, Q
    };

}
