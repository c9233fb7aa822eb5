/*
 * Holds one memo note and moves it between an edit dialog, the serial stream and a text file line
 * holding the quoted note. Serial reads mark the entry DB, edits and file loads PC.
 */
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MemoEintrag
extends Eintrag {

    private String txt;

    public int compareTo(Object o) {
	// Ordering ignores case, so "Abc" and "abc" compare equal.
	return txt.compareToIgnoreCase(((MemoEintrag)o).txt);
    }

    boolean edit(String titel) {
	JTextArea ta = new JTextArea(Util.intern2opt(txt), 4, 50);
	if(JOptionPane.showConfirmDialog(null, new JScrollPane(ta),
					 titel, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
	   != JOptionPane.OK_OPTION) return false;
	setSource(PC);
	// The stored note is trimmed and lowercased, so an edit always saves lower-case text.
	txt = ta.getText().trim().toLowerCase();
	return true;
    }

    String getText() {return txt;}
    
    void setText(String s) {txt = s;}

    MemoEintrag() {
	this(PC, "");
    }

    MemoEintrag(int src, String s) {
	super(src);
	txt = s;
    }

    static MemoEintrag liesSeriell(SerialReader sr)
	throws IOException {

	String s = sr.liesString();
	// A null string ends the memo table.
	if(s == null) return null;
	return new MemoEintrag(DB, s);
    }

    void schreibSeriell(SerialWriter sw)
	throws IOException {
	
	sw.schreibString(txt, true);
    }

    static MemoEintrag load(BufferedReader r)
	throws IOException {

	String line = r.readLine();
	if(!setLine(line)) return null;
	return new MemoEintrag(PC, getQuoted());
    }

    public String toString() {
	return " \"" + Util.intern2extern(txt) + "\"\n";
    }
}
