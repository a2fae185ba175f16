/*
 * Holds menu resource IDs as literal mutable static ints, followed by drawable references kept in
 * the same class.
 */
package xyz.oblafen.phywiz.calc;

public abstract class MenuRes {
    public static int menuUnits = 2131689472;
    public static int menuLocalSearch = 2131689473;
    public static int menuSearch = 2131689474;
    public static int menuImages = 2131689475;
    /**
     * Drawables of the promo screen, read by PromoRegistry.
     */
    public static int logoPrimeStudent = R.drawable.promo_logo;
    public static int iconDelivery = R.drawable.promo_delivery;
    public static int iconTextbook = R.drawable.promo_textbook;
    public static int iconDeals = R.drawable.promo_deals;
}
