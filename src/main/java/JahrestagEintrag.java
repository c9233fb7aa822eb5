/*
 * Holds one anniversary entry: a day, a month and a note, and moves it between an edit dialog, the
 * serial stream and a text file. liesSeriell and schreibSeriell use the same order: month, then
 * day, then text. The end of the table is marked by a month byte of 0xfe or more. Edits and file
 * loads mark the entry as PC, serial reads as DB.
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
import javax.swing.JTextField;

class JahrestagEintrag
extends Eintrag {

    private int tag, monat;
    private String txt;

    /**
     * Sorts by month, then day, then note ignoring case; e.g. day 12 of month 3 comes before day 1
     * of month 4 because the month difference is 3 - 4 = -1.
     */
    public int compareTo(Object o) {
	JahrestagEintrag e = (JahrestagEintrag)o;
	int d = monat - e.monat;
	if(d != 0) return d;
	d = tag - e.tag;
	if(d != 0) return d;
	return txt.compareToIgnoreCase(e.txt);
    }

    boolean edit(String titel) {
	JPanel p = new JPanel();
	GridBagConstraints gc = new GridBagConstraints();
	p.setLayout(new GridBagLayout());
	gc.gridy = 0;
	gc.gridx = 0;
	p.add(new JLabel("Tag: "), gc);
	gc.gridx++;
	JTextField tf;
	p.add(tf = new JTextField(new NumberDocument(), Util.form2(tag), 2), gc);
	gc.gridx++;
	p.add(new JLabel("/"), gc);
	gc.gridx++;
	JTextField mf;
	p.add(mf = new JTextField(new NumberDocument(), Util.form2(monat), 2), gc);
	gc.gridy++;
	gc.gridx = 0;
	p.add(new JLabel("Notiz:"), gc);
	gc.gridx++;
	gc.gridwidth = 10;
	JTextArea ta;
	p.add(new JScrollPane(ta = new JTextArea(Util.intern2opt(txt), 3, 40)), gc);
	// The same panel is shown again after a rejected date, so typed values stay. An empty or
	// non-numeric field throws NumberFormatException, a kind of IllegalArgumentException, and
	// lands in the same prompt; answering No or cancelling leaves the entry unchanged.
	while(true) {
	    if(JOptionPane.showConfirmDialog(null, p, titel, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
		try {
		    int m = Integer.parseInt(mf.getText());
		    int t = Integer.parseInt(tf.getText());
		    Util.checkTag(t, m); // falls nötig: IllegalArgumentException
		    // The source and the fields are set only after the check passes, so rejected input
		    // leaves the entry unchanged.
		    setSource(PC);
		    tag = t;
		    monat = m;
		    txt = ta.getText().trim().toLowerCase();
		    return true;
		}
		catch(IllegalArgumentException e) {
		    if(JOptionPane.showConfirmDialog(null, "Tag unzulässig, ändern?", "Fehler", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) return false;
		}
	    }
	    else return false;
	}
    }

    String getZeit() {
	return Util.form2(tag) + '/' + Util.form2(monat);
    }

    String getText() {return txt;}

    void setZeit(String z) {} // wird nicht gebraucht

    void setText(String text) {
	txt = text;
    }

    JahrestagEintrag() {
	this(PC, 1, 1, "");
    }

    JahrestagEintrag(int src, int t, int m, String text) {
	super(src);
	tag = t;
	monat = m;
	txt = text;
    }

    static JahrestagEintrag liesSeriell(SerialReader sr)
	throws IOException {

	int m = sr.liesRohSum();
	// A month byte of 0xfe or above ends the table, as SerialWriter writes 0xfe after the last
	// entry.
	if(m >= 0xfe) return null;
	int t = sr.liesRohSum();
	String text = sr.liesString();
	sr.liesEintragEnde();
	return new JahrestagEintrag(DB, Util.h2d(t), Util.h2d(m), text);
    }

    void schreibSeriell(SerialWriter sw)
	throws IOException {
	
	sw.schreibRohSum(Util.d2h(monat));
	sw.schreibRohSum(Util.d2h(tag));
	sw.schreibString(txt, true);
    }

    static JahrestagEintrag load(BufferedReader r)
	throws IOException {

	String line = r.readLine();
	if(!setLine(line)) return null;
	// Arguments evaluate left to right, so the first number on the line is the day and the second
	// the month, matching the order toString writes.
	return new JahrestagEintrag(PC, getNumber(), getNumber(), getQuoted());
    }

    public String toString() {
	return " " + tag
	    + ' ' + monat
	    + " \"" + Util.intern2extern(txt) + "\"\n";
    }
}
