/*
 * Stand-in for the curved bottom navigation library (np.com.susanthapa.curved_bottom_navigation),
 * written for this project: one item of the bar.
 */
package np.com.susanthapa.curved_bottom_navigation;

public class CbnMenuItem {

    /** Icon shown while the item is not selected. */
    final int icon;
    /** Icon shown while the item is selected (an animated vector drawable is started). */
    final int avdIcon;
    /** Navigation destination of the item; -1 for none. */
    final int destinationId;

    public CbnMenuItem(int icon, int avdIcon, int destinationId) {
        this.icon = icon;
        this.avdIcon = avdIcon;
        this.destinationId = destinationId;
    }
}
