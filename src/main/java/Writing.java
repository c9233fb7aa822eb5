/*
 * A modal dialog that first asks for confirmation and then shows progress while a SerialWriter
 * sends table rows in the background. The constructor centres it over the main window and builds
 * the title, a byte counter and the OK/Abbrechen buttons. OK starts the writer on its own thread,
 * switches on output-empty notification on the object from main.getTrans(), and replaces the
 * buttons with a wait message. showBytes updates the counter from any thread, and beendeSchreiben
 * switches the notification off and closes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// -----------------------------------------------------------------------
/**
 * Dialog zur Überwachung eines Schreibvorgangs.
 */
// -----------------------------------------------------------------------

class Writing extends JDialog implements ActionListener {
	private Container content;
	private JLabel titelLabel, bytesLabel;
	private JPanel knopfPanel;
	private JButton abbrButton, okButton;
	private Main main;
	private boolean alles;
	private SerialWriter writer;

	// -----------------------------------------------------------------------
	/**
	 * Behandelt die ActionEvents: Bei OK wird ein SerialWriter in einem
	 * eigenen Thread gestartet, bei Abbrechen wird der Dialog geschlossen.
	 */
	// -----------------------------------------------------------------------

	public void actionPerformed(ActionEvent ae) {

		Object o = ae.getSource();
		if (o == okButton) {
			// alles is passed through unchanged and selects whether all rows or only the selected
			// ones are written.
			writer = new SerialWriter(main, alles);
			new Thread(writer).start();
			main.getTrans().notifyOnOutputEmpty(true);
			// Removing the button panel means OK cannot be pressed again, so a second writer
			// thread cannot be started.
			content.remove(knopfPanel);
			content.add(new JLabel("Bitte warten...", SwingConstants.CENTER),
					BorderLayout.SOUTH);
		} else if (o == abbrButton) {
			dispose();

		}
	}

	// -----------------------------------------------------------------------
	/**
	 * Beendet den Schreibvorgang und schließt den Dialog.
	 */
	// -----------------------------------------------------------------------
	void beendeSchreiben() {

		// Turns the output-empty notification off before the dialog goes away, undoing the call
		// made when OK was pressed.
		main.getTrans().notifyOnOutputEmpty(false);
		dispose();

	}

	// -----------------------------------------------------------------------
	/**
	 * Zeigt die bis dahin übertragene Zahl von Bytes an
	 */
	// -----------------------------------------------------------------------
	void showBytes(final int count) {

		// The Runnable runs later on the Swing event thread, so callers such as the writer thread
		// do not touch the label directly; count is final so the Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			public final void run() {
				bytesLabel.setText(count + " Bytes");
			}
		});
	}

	// -----------------------------------------------------------------------
	/**
	 * Konstruktor, erzeugt Gui-Objekte
	 * 
	 * @param main
	 *            Hauptfenster
	 * @param alles
	 *            alle Zeilen übertragen oder nur ausgewählte
	 */
	// -----------------------------------------------------------------------
	Writing(Main main, boolean alles) {
		this.main = main;
		this.alles = alles;
		Rectangle r = main.getBounds();
		int bWidth = 250;
		int bHeight = 150;
		// Centres the dialog over the main window, e.g. main at x=100 with width 650 gives x = 100
		// + (650 - 250) / 2 = 300.
		this.setBounds(r.x + (r.width - bWidth) / 2,
				r.y + (r.height - bHeight) / 2, bWidth, bHeight);

		content = this.getContentPane();
		titelLabel = new JLabel(((Tabmodel) main.getTabelle().getModel()).getName(),
				SwingConstants.CENTER);

		bytesLabel = new JLabel();
		bytesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		knopfPanel = new JPanel();
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		abbrButton = new JButton("Abbrechen");
		abbrButton.addActionListener(this);
		knopfPanel.add(abbrButton);
		knopfPanel.add(okButton);

		content.add(new JLabel("Bitte warten...", SwingConstants.CENTER));
		content.add(titelLabel, BorderLayout.NORTH);
		content.add(bytesLabel);
		content.add(knopfPanel, BorderLayout.SOUTH);

		setModal(true);
		// The window's close button is ignored, so the dialog closes only through Abbrechen or
		// beendeSchreiben.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

}
