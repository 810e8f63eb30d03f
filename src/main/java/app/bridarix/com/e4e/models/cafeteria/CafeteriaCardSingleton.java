/*
 * A process-wide static slot: it is null until set, replaced by each set call, not synchronized,
 * and lost when the process ends.
 */
package app.bridarix.com.e4e.models.cafeteria;

/**
 * Holds the card last loaded by the cafeteria screen, for the receipt screen.
 */
public class CafeteriaCardSingleton {

    private static CafeteriaCard cafeteriaCard;

    public static CafeteriaCard getCafeteriaCard() {
        return cafeteriaCard;
    }

    public static void setCafeteriaCard(CafeteriaCard card) {
        cafeteriaCard = card;
    }
}
