/*
 * Operations a newsletter screen offers: reverting either switch, toggling progress and showing a
 * timed alert.
 */
package com.jalveza.android.ui.tabmenufragments.settings.views;

public interface NewsletterView {


    public void resetAppSwitch();
    public void resetNewsSwitch();
    public void showProgress();
    public void hideProgress();
    public void displayAlert(String text, int alertDuration);
}
