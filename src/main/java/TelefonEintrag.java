/*
 * Phone-book entry holding eight strings indexed by the constants NAME through NOTIZ, which also
 * index the edit dialog's text areas, so every method walks the same 0..7 order. Entries arrive
 * either from the serial link via liesSeriell (source DB) or from a text file via load (source
 * PC), and leave through schreibSeriell and toString in that same component order. edit shows the
 * strings through Util.intern2opt and stores them back trimmed and lowercased, marking the entry
 * as PC. compareTo orders entries field by field, while equalKey matches on the name alone.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TelefonEintrag extends Eintrag {
	/**
	 * Array positions of the components; the dialog array ta and the serial and text formats all
	 * use this order, so renumbering changes the stored layout.
	 */
	final static int NAME = 0;
	final static int FIRMA = 1;
	final static int NR1 = 2;
	final static int NR2 = 3;
	final static int NR3 = 4;
	final static int EMAIL = 5;
	final static int ADRESSE = 6;
	final static int NOTIZ = 7;

	private String komponenten[];	// Name, Firma, Tel1, Tel2, Tel3,
									// e-mail, Adresse, Notiz

public int compareTo(Object o) {
	// Walks all eight components in order, ignoring case, and the first unequal pair decides; for
	// example equal names but firma "a" against "b" gives a negative result before any phone
	// number is compared.
	for (int i = 0; i <= NOTIZ; i++) {
		int result = komponenten[i].compareToIgnoreCase
				(((TelefonEintrag) o).komponenten[i]);
		if (result != 0) return result;
	}
	return 0;
}

boolean edit(String title) {
	JPanel panel = new JPanel();
	GridBagConstraints gbc = new GridBagConstraints();
	JTextArea ta[] = new JTextArea[8];
	int y = 0;
	int x = 0;

	// One GridBagConstraints object is reused for every add, so anchor, gridheight and gridwidth
	// carry over to later cells until they are set again.
	panel.setLayout(new GridBagLayout());
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridy = y;
	gbc.gridx = x;
	gbc.weightx = 1;
	panel.add(new JLabel("Name: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[NAME] = new JTextArea(Util.intern2opt
				(komponenten[NAME]), 3, 25)), gbc);
	x++;
	gbc.gridx = x;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(new JLabel("Firma: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[FIRMA] = new JTextArea(Util.intern2opt
				(komponenten[FIRMA]), 3, 25)), gbc);
	x = 0;
	y++;
	gbc.gridy = y;
	gbc.gridx = x;
	gbc.anchor = GridBagConstraints.WEST;
	panel.add(new JLabel("Telefon 1: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[NR1] = new JTextArea(Util.intern2opt
				(komponenten[NR1]), 2, 25)), gbc);
	x = 0;
	y++;
	gbc.gridy = y;
	gbc.gridx = x;
	panel.add(new JLabel("Telefon 2: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[NR2] = new JTextArea(Util.intern2opt
				(komponenten[NR2]), 2, 25)), gbc);
	x = 0;
	y++;
	gbc.gridy = y;
	gbc.gridx = x;
	panel.add(new JLabel("Telefon 3: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[NR3] = new JTextArea(Util.intern2opt
				(komponenten[NR3]), 2, 25)), gbc);
	// Adresse goes back to row 1 in columns 2 and 3 and spans rows 1 to 3, beside the three phone
	// rows.
	x = 2;
	y = 1;
	gbc.gridy = y;
	gbc.gridheight = 3;
	gbc.gridx = x;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(new JLabel("Adresse: "), gbc);
	x++;
	gbc.gridx = x;
	panel.add(new JScrollPane(ta[ADRESSE] = new JTextArea(Util.intern2opt
				(komponenten[ADRESSE]), 6, 25)), gbc);
	y = 4;
	gbc.gridy = y;
	x = 0;
	gbc.gridx = x;
	// This reset is needed, otherwise e-mail and Notiz would inherit the three-row height of
	// Adresse.
	gbc.gridheight = 1;
	gbc.anchor = GridBagConstraints.WEST;
	panel.add(new JLabel("e-mail: "), gbc);
	x++;
	gbc.gridx = x;
	gbc.gridwidth = 3;
	panel.add(new JScrollPane(ta[EMAIL] = new JTextArea(Util.intern2opt
				(komponenten[EMAIL]), 2, 56)), gbc);
	y++;
	gbc.gridy = y;
	x = 0;
	gbc.gridx = x;
	panel.add(new JLabel("Notiz: "), gbc);
	x++;
	gbc.gridx = x;
	gbc.gridwidth = 3;
	panel.add(new JScrollPane(ta[NOTIZ] = new JTextArea(Util.intern2opt
				(komponenten[NOTIZ]), 4, 56)), gbc);
	// Cancel or closing the dialog returns false and leaves the components and source untouched.
	if (JOptionPane.showConfirmDialog(null, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
				!= JOptionPane.OK_OPTION) {
		return false;
	}
	setSource(PC);
	for (int i = 0; i < 8; i++) {
		// ta is indexed by the same constants, so text area i writes back to component i; values
		// are stored lowercase, and intern2opt restores capitals only for display.
		komponenten[i] = ta[i].getText().trim().toLowerCase();
	}
	return true;
}

boolean equalKey(Eintrag e) {
	// Uses equals, so unlike compareTo this name comparison is case-sensitive.
	return komponenten[NAME].equals(((TelefonEintrag) e).komponenten[NAME]);
}

String getKomponente(int komponentenNummer) {
	return komponenten[komponentenNummer];
}

static TelefonEintrag liesSeriell(SerialReader sr) throws IOException {
	String name = sr.liesString();
	// A null first string means there is no further entry, and null is passed on to the caller.
	if (name == null) return null;
	// Array initializers evaluate left to right, so the seven further strings fill FIRMA through
	// NOTIZ in the order schreibSeriell wrote them.
	TelefonEintrag t = new TelefonEintrag(DB, new String[]{
			name, sr.liesString(), sr.liesString(), sr.liesString(),
			sr.liesString(), sr.liesString(), sr.liesString(),
			sr.liesString()});
	sr.liesEintragEnde();
	return t;
}

static TelefonEintrag load(BufferedReader br) throws IOException {
	// readLine yields null at end of input; setLine decides whether a line is present, and a false
	// result makes this method return null, otherwise eight quoted fields are taken in component
	// order.
	if (setLine(br.readLine())) {
		String komponenten[] = new String[8];
		for (int i = 0; i < 8; i++) {
			komponenten[i] = getQuoted();
		}
		return new TelefonEintrag(PC, komponenten);
	} else {
		return null;
	}
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < 8; i++) {
		// Each component becomes a space-prefixed quoted field with newlines turned into '|', so
		// one entry stays on one line for load to read back.
		sb.append(" \"").append(Util.intern2extern(komponenten[i])).append('"');
	}
	sb.append('\n');
	return sb.toString();
}

void schreibSeriell(SerialWriter sw) throws IOException {
	for (int i = 0; i < 8; i++) {
		// The flag is true only for NOTIZ, the last string of the entry, like the final string
		// written by the other entry types.
		sw.schreibString(komponenten[i], i == NOTIZ);
	}
}

TelefonEintrag() {
	this(PC, new String[]{"", "", "", "", "", "", "", ""});
}

TelefonEintrag(int source, String komponenten[]) {
	super(source);
	// Keeps the given array itself; it must hold eight strings for the fixed loops above.
	this.komponenten = komponenten;
}
}
