package promo;

/**
 * The promo codes that unlock PRO. This repository ships none, so every entered code is refused.
 */
public final class PromoCodes {

    private PromoCodes() {
    }

    public static String primary() {
        return null;
    }

    public static String secondary() {
        return null;
    }
}
