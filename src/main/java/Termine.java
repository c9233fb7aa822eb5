/*
 * Read-only table model listing TerminEintrag rows in three columns: source marker, formatted time
 * and display text. Rows come from liesSeriell or load, each adding entries until the entry reader
 * returns null.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Termine extends Tabmodel {
	/**
	 * Static, so one clipboard list is shared by all Termine instances.
	 */
	private static List clipboard = new ArrayList();

public Class getColumnClass(int columnIndex) {
	return String.class;
}

public Object getValueAt(int rowIndex, int columnIndex) {
	TerminEintrag e = (TerminEintrag) getEintrag(rowIndex);
	String s = null;
	switch (columnIndex) {
	case 0:
		return e.getSourceIndicator();
	case 1:
		s = e.getZeit();
		break;
	case 2:
		s = e.getText();
		break;
	}
	// Both text columns pass through intern2tab for table display.
	return Util.intern2tab(s);
}

public void setValueAt(Object value, int rowIndex, int columnIndex) {
}

List getClipboard() {
	return clipboard;
}

Eintrag neuerEintrag() {
	return new TerminEintrag();
}

void liesSeriell(SerialReader sr) throws IOException {
	TerminEintrag e = null;

	while ((e = TerminEintrag.liesSeriell(sr)) != null) {
		addEintrag(e);
	}
}

void load(BufferedReader br) throws IOException {
	TerminEintrag e = null;
	while ((e = TerminEintrag.load(br)) != null) {
		addEintrag(e);
	}
}

Termine() {
	super(6, new String[]{srcCol, "Zeit", "Text"});
}
}
