/*
 * Modal progress dialog for reading a table over the serial link, driven from a SerialReader
 * thread. The reader calls startZustand before each pass and leseZustand once data arrives. It
 * then posts the type and byte counts through showType and showBytes, which hand the update to the
 * event thread. The buttons talk back through the monitor of the Main object: both notify it. The
 * cancel button first sets the reader's abort flag, and OK first stores the chosen telephone
 * index. For a telephone table the OK button stays disabled until setTelefonReady is called.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Anzeigefenster für zu lesende Tabelle mit Abbrechen-Button
class Reading
extends JDialog
implements ActionListener {

    private JLabel titelLabel, bytesLabel, typLabel;
    private Container content;
    private JButton abbrButton, ok;
    private JRadioButton telefon1Button, telefon2Button, telefon3Button;
    private boolean isTelefon;
    private ButtonGroup telefonGroup;
    private JDialog dia;
    private JPanel telefonPanel;
    private Main main;

    Reading(String titel, Main main) {
	this.main = main;
	Rectangle r = main.getBounds();
	int ww = 250, wh = 150;
	// Centres a 250 by 150 dialog over the main window; for a window at x 100 with width 850 the
	// dialog's x is 100 + (850 - 250) / 2 = 400.
	setBounds(r.x + (r.width - ww) / 2, r.y + (r.height - wh) / 2, ww, wh);
	content = getContentPane();
	titelLabel = new JLabel(titel, SwingConstants.CENTER);
	bytesLabel = new JLabel();
	typLabel = new JLabel();
	abbrButton = new JButton("Abbrechen");
	abbrButton.setMnemonic(KeyEvent.VK_A);
	abbrButton.addActionListener(this);
	telefonPanel = new JPanel();
	telefonPanel.add(new JLabel("Telefon"));
	telefonGroup = new ButtonGroup();
	telefon1Button = new JRadioButton("1", true);
	telefonPanel.add(telefon1Button);
	telefonGroup.add(telefon1Button);
	telefon2Button = new JRadioButton("2");
	telefonPanel.add(telefon2Button);
	telefonGroup.add(telefon2Button);
	telefon3Button = new JRadioButton("3");
	telefonPanel.add(telefon3Button);
	telefonGroup.add(telefon3Button);
	ok = new JButton("OK");
	telefonPanel.add(ok);
	ok.setMnemonic(KeyEvent.VK_O);
	ok.setEnabled(false);
	ok.addActionListener(this);
	bytesLabel.setHorizontalAlignment(SwingConstants.CENTER);
	typLabel.setHorizontalAlignment(SwingConstants.CENTER);
	setModal(true);
	// The frame's close button cannot end a read; the cancel button disposes the dialog.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    // Anzeige für den Beginn eines Lesevorgangs aufbauen
    void startZustand(boolean move) {
	content.removeAll();
	content.add(titelLabel, BorderLayout.NORTH);
	typLabel.setText("");
	content.add(typLabel);
	content.add(abbrButton, BorderLayout.SOUTH);
	content.validate();
	content.repaint();
    }

    // während des Lesens Bytezahl statt Abbrechen-Knopf anzeigen
    void leseZustand() {
	content.remove(abbrButton);
	content.add(bytesLabel, BorderLayout.SOUTH);
	content.repaint();
    }

    // Nachricht, daß Eingabe überlesen wird
    void ignore(String s) {
	typLabel.setText(s + ", Eingabe wird überlesen...");
	content.validate();
	content.repaint();
    }

    // OK-Knopf freigeben, wenn die Telefontabelle gelesen ist
    void setTelefonReady() {
	ok.setEnabled(true);
    }

 //------------------------------------------------------------------------------------
    
    // asynchrone Aktualisierung der Anzeigen
    void showType(final int typ) {
	SwingUtilities.invokeLater(new Runnable() {public final void run() {
	    // Negative types show an error, positive ones their name, and type 0 swaps the type label
	    // for the telephone choice panel.
	    if(typ < 0) typLabel.setText("!! Falscher Tabellentyp !!");
	    else if(typ > 0) typLabel.setText(Main.TYPNAMES[typ]);
	    else if(typ == 0) { // falls Tabelle Telefon
		content.remove(typLabel);
		content.add(telefonPanel);
		isTelefon = true;
		content.validate();
		content.repaint();
	    }
	}});
    }

    void showBytes(final int n) {
	SwingUtilities.invokeLater(new Runnable() {public final void run() {
	    bytesLabel.setText(n + " Bytes");
	}});
    }

    // Knöpfe: OK oder Abbrechen
    public void actionPerformed(ActionEvent e) {
	SerialReader sr = main.getReader();
	if(e.getSource() == abbrButton) {
	    sr.brichAb();
	    // SerialReader waits on main, so this wakes it to see the abort flag.
	    synchronized(main) {main.notifyAll();}
	    dispose();
	}
	else {
	    // Telephone 1 is used when neither 2 nor 3 is selected.
	    sr.setTelefonIndex(telefon2Button.isSelected() ? 2 : (telefon3Button.isSelected() ? 3 : 1));
	    synchronized(main) {main.notifyAll();}
	}
    }
}
