/*
 * Builds a modal dialog centered over the main window that shows a title, optional detail text, a
 * byte counter and an OK button. The OK button stays disabled until lesenBeendet enables it,
 * showBytes updates the counter, and pressing OK disposes the dialog.
 */
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ErrorDialog extends JDialog implements ActionListener {
	/*
	 * Modaler Dialog mit Titel, optionalem Detailtext, Bytezaehler
	 * und OK-Button.
	 */

	private Main main;

	private Container content;

	private JLabel bytesLabel;

	private JLabel titelLabel;

	private JButton ok;

	void lesenBeendet () {
		ok.setEnabled (true);
	}

	void showBytes (int i) {
		bytesLabel.setText (i + " Bytes");
	}

	public void actionPerformed (ActionEvent a) {
		dispose ();
	}

	ErrorDialog (Main main, String titel, String detail) {
		this.main = main;
		Rectangle r = main.getBounds ();
		// Example: a 700x500 main window at (100,100) places the 300x150 dialog at (300,275).
		int w = 300, h = 150;
		// Dialog mittig ueber dem Hauptfenster.
		setBounds (r.x+(r.width-w)/2, r.y+(r.height-h)/2, w, h);
		content = getContentPane ();

		// Subcontainer fuer die untere Zeile
		JPanel p = new JPanel ();
		titelLabel = new JLabel (titel);
		titelLabel.setHorizontalAlignment (JLabel.CENTER);
		bytesLabel = new JLabel ();
		bytesLabel.setHorizontalAlignment (JLabel.CENTER);
		ok = new JButton ("OK");
		ok.setEnabled (false);
		ok.addActionListener (this);
		p.add (bytesLabel);	
		p.add (ok);	

		content.add (titelLabel, "North");	
		// Without a detail text, the center region stays empty.
		if( detail!=null )
			content.add (new JLabel (detail, JLabel.CENTER), "Center");
		content.add (p, "South");	
		setModal (true);
		// Der Dialog kann nur ueber OK verlassen werden.
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
	}
}
