/*
 * Lets callers toggle a screen's loading indicator without knowing the screen's class.
 */
package app.bridarix.com.e4e.interfaces;

/**
 * A screen that can show and hide its loading state.
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();
}
