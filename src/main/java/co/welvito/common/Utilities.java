package co.welvito.common;

public final class Utilities {

    /**
     * True when the text is a decimal int, e.g. "1990"; false for null, "" or "19a0".
     */
    public static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
