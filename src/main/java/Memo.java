/*
 * Table model for memo entries with a source column and a note column. liesSeriell and load keep
 * adding MemoEintrag records until the entry reader returns null; cell edits are dropped.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Datenmodell der Tabelle
class Memo
extends Tabmodel {

    /**
     * Static, so every Memo model shares one clipboard, separate from the clipboards of the other
     * table models.
     */
    private static List clipboard = new ArrayList();

    Memo() {
	super(4, new String[]{srcCol, "Notiz"});
    }

    public Class getColumnClass(int c) {
	// Every column reports String.
	return String.class;
    }

    public Object getValueAt(int row, int col) {
	MemoEintrag e = (MemoEintrag)getEintrag(row);
	return col == 0 ? e.getSourceIndicator() : Util.intern2tab(e.getText());
    }

    public void setValueAt(Object o, int row, int col) {
	// Änderungen in der Tabelle werden ignoriert
    }

    List getClipboard() {return clipboard;}

    Eintrag neuerEintrag() {
	return new MemoEintrag();
    }

    void liesSeriell(SerialReader sr)
	throws IOException {

	MemoEintrag e;
	while((e = MemoEintrag.liesSeriell(sr)) != null) addEintrag(e);
    }

    void load(BufferedReader r)
	throws IOException {

	MemoEintrag e;
	while((e = MemoEintrag.load(r)) != null) addEintrag(e);
    }

}
