/*
 * Callback contract for shoe items: separate methods report taps on a shoe or on its edit, remove
 * and select controls, and additions, updates and removals of a shoe.
 */
package com.lannorix.jillianmichaels.interfaces;

import com.evsatec.galloway.beans.ShoeDataBean;

public interface OnShoeItemUpdatedListener {
    void onShoeItemClicked(ShoeDataBean shoe);

    void onNewShoeAdded(ShoeDataBean shoe);

    void onShoeUpdated(ShoeDataBean shoe);

    void onShoeRemoved(ShoeDataBean shoe);

    void onEditShoeClicked(ShoeDataBean shoe);

    void onRemoveShoeClicked(ShoeDataBean shoe);

    void onSelectShoeClicked(ShoeDataBean shoe);
}
