/*
 * Opens the main window's scroll popup at the mouse position in its viewport.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Klasse für Listener, der auf Popup-Menü reagiert
class ScrollMouseListener
extends MouseAdapter {

    private Main main;

    public void mousePressed(MouseEvent e) {
	if(e.isPopupTrigger()) {
	    main.getScrollPopup().show(main.getViewport(), e.getX(), e.getY());
	}
    }

    public void mouseReleased(MouseEvent e) {
	// Platforms differ in whether press or release is the popup trigger.
	mousePressed(e);
    }

    ScrollMouseListener(Main m) {
	main = m;
    }
}
