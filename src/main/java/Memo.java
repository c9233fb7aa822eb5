import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Datenmodell der Tabelle
class Memo
extends Tabmodel {

    private static List clipboard = new ArrayList();

    Memo() {
	// There are two columns: source indicator and note.
	super(4, new String[]{"   ", "Notiz"});
    }

    public Class getColumnClass(int c) {
	// The class is resolved once and cached, and every column reports String.
	if(stringClass == null) stringClass = classForName("[Ljava.lang.String;", false);
	return stringClass;
    }

    public Object getValueAt(int row, int col) {
	MemoEintrag e = (MemoEintrag)getEintrag(row);
	// Any column other than 0 shows the note text.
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

	// Reading stops when liesString returns null.
	MemoEintrag e;
	while((e = MemoEintrag.liesSeriell(sr)) != null) addEintrag(e);
    }

    void load(BufferedReader r)
	throws IOException {

	MemoEintrag e;
	while((e = MemoEintrag.load(r)) != null) addEintrag(e);
    }

    // liefert die Klasse zum Namen, ohne Array-Flag deren Elementtyp
    static Class classForName(String s, boolean array) {
	try {
	    Class c = Class.forName(s);
	    // For a non-array name, getComponentType gives null.
	    if(!array) c = c.getComponentType();
	    return c;
	} catch(ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    private static Class stringClass = null;

}
