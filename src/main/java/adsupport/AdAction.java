package adsupport;

/**
 * An ad that an {@link xyz.oblafen.phywiz.calc.handlers.AdManager} hands out: loaded ahead of
 * time, then shown when the screen asks for it.
 */
public interface AdAction {
    void load();

    boolean isLoaded();

    void show();
}
