package app.backup;

/**
 * Converts an opacity between percent (0-100) and the two hex digits of a colour's alpha.
 */
public final class AlphaHex {

    private AlphaHex() {
    }

    /**
     * "100" gives "FF", "50" gives "80", "0" gives "00".
     */
    public static String toHex(String percent) {
        int p = Math.max(0, Math.min(100, Integer.parseInt(percent.trim())));
        return String.format("%02X", Math.round(p * 255 / 100f));
    }

    /**
     * "FF" gives "100", "80" gives "50"; a blank alpha counts as opaque.
     */
    public static String toPercent(String hex) {
        if (hex == null || hex.trim().isEmpty()) {
            return "100";
        }
        return String.valueOf(Math.round(Integer.parseInt(hex.trim(), 16) * 100 / 255f));
    }
}
