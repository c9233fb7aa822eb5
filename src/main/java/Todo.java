import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Todo extends Tabmodel {
	private static List clipboard = new ArrayList();

/**
 * Column 1 reports Integer and all others String, matching what getValueAt returns.
 */
public Class getColumnClass(int columnIndex) {
	if (columnIndex == 0) {
		return String.class;
	} else if (columnIndex == 1) {
		return Integer.class;
	} else {
		return String.class;
	}
}

public Object getValueAt(int rowIndex, int columnIndex) {
	TodoEintrag e = (TodoEintrag) getEintrag(rowIndex);
	if (columnIndex == 0) {
		return e.getSourceIndicator();
	} else if (columnIndex == 1) {
		// The priority is boxed as Integer so the value matches the class getColumnClass declares
		// for this column.
		return new Integer(e.getPrio());
	} else {
		return Util.intern2tab(e.getText());
	}
}

public void setValueAt(Object value, int rowIndex, int columnIndex) {
}

List getClipboard() {
	return clipboard;
}

Eintrag neuerEintrag() {
	return new TodoEintrag();
}

void liesSeriell(SerialReader sr) throws IOException {
	TodoEintrag e = null;

	while ((e = TodoEintrag.liesSeriell(sr)) != null) {
		addEintrag(e);
	}
}

void load(BufferedReader br) throws IOException {
	TodoEintrag e = null;
	while ((e = TodoEintrag.load(br)) != null) {
		addEintrag(e);
	}
}

Todo() {
	super(5, new String[]{srcCol, "Prio", "Text"});
}
}
