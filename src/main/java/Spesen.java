/*
 * Table model for expense entries with columns for source, date, kind, amount, payment kind,
 * receipt and note. Text columns go through Util.intern2tab, and the receipt column is returned as
 * is. Entries come from the serial stream or a file until the entry reader returns null, and cell
 * edits are dropped.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Datenmodell der Tabelle
class Spesen
extends Tabmodel {

    private static List clipboard = new ArrayList();

    Spesen() {
	super(8, new String[]{srcCol, "Datum", "Art", "Betrag", "Zahlungsart", "Beleg", "Notiz"});
    }

    public Class getColumnClass(int c) {
	// Column 5, the receipt, reports Boolean so a JTable shows it as a check box.
	if(c != 5) {
	    return String.class;
	} else {
	    return Boolean.class;
	}
    }

    public Object getValueAt(int row, int col) {
	SpesenEintrag e = (SpesenEintrag)getEintrag(row);
	String s = null;
	switch(col) {
	case 0:
	    return e.getSourceIndicator();
	case 1:
	    s = e.getZeit();
	    break;
	case 2:
	    s = e.getArt();
	    break;
	case 3:
	    s = e.getBetrag();
	    break;
	case 4:
	    s = e.getZahlungsart();
	    break;
	case 5:
	    return e.getBeleg();
	case 6:
	    s = e.getText();
	    break;
	}
	// A null field or an unknown column index yields null instead of a converted string.
	return s == null ? null : Util.intern2tab(s);
    }

    public void setValueAt(Object o, int row, int col) {
	// Änderungen in der Tabelle werden ignoriert
    }

    List getClipboard() {return clipboard;}

    Eintrag neuerEintrag() {
	return new SpesenEintrag();
    }

    void liesSeriell(SerialReader sr)
	throws IOException {

	SpesenEintrag e;
	while((e = SpesenEintrag.liesSeriell(sr)) != null) addEintrag(e);
    }

    void load(BufferedReader r)
	throws IOException {

	SpesenEintrag e;
	while((e = SpesenEintrag.load(r)) != null) addEintrag(e);
    }

}
