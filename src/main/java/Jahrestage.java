/*
 * Table model for anniversary entries with three columns: source indicator, date as day/month, and
 * note. Rows are filled by reading JahrestagEintrag records from the serial stream or a text file
 * until the entry reader returns null; edits in the table cells are dropped.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Datenmodell der Tabelle
class Jahrestage
extends Tabmodel {

    /**
     * Static, so every Jahrestage model shares one clipboard.
     */
    private static List clipboard = new ArrayList();

    Jahrestage() {
	super(7, new String[]{srcCol, "Tag", "Notiz"});
    }

    public Class getColumnClass(int c) {
	// Every column reports String.
	return String.class;
    }

    public Object getValueAt(int row, int col) {
	JahrestagEintrag e = (JahrestagEintrag)getEintrag(row);
	if(col == 0) return e.getSourceIndicator();
	return col == 1 ? Util.intern2tab(e.getZeit()) : Util.intern2tab(e.getText());
    }

    public void setValueAt(Object o, int row, int col) {
	// Änderungen in der Tabelle werden ignoriert
    }

    List getClipboard() {return clipboard;}

    Eintrag neuerEintrag() {
	return new JahrestagEintrag();
    }

    void liesSeriell(SerialReader sr)
	throws IOException {

	JahrestagEintrag e;
	while((e = JahrestagEintrag.liesSeriell(sr)) != null) addEintrag(e);
    }

    void load(BufferedReader r)
	throws IOException {

	JahrestagEintrag e;
	while((e = JahrestagEintrag.load(r)) != null) addEintrag(e);
    }

}
