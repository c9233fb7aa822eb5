import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table model for appointments. The columns are source indicator, time and text.
 */
class Termine extends Tabmodel {
	private static List clipboard = new ArrayList();

	static Class stringArrayClass;

public Class getColumnClass(int columnIndex) {
	Class c = stringArrayClass;
	if (c == null) {
		// Loads String[] and, because of false, takes its component type, so the result is
		// String.class. It is looked up once and then cached.
		c = classForName("[Ljava.lang.String;", false);
		stringArrayClass = c;
	}
	return c;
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
	return Util.intern2tab(s);
}

/**
 * Cells are not written through the table; values passed in are dropped.
 */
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

static Class classForName(String s, boolean b) {
	try {
		Class c = Class.forName(s);
		if (!b) {
			c = c.getComponentType();
		}
		return c;
	} catch (ClassNotFoundException e) {
		// Rethrown as an Error, so callers need no checked exception.
		throw new NoClassDefFoundError(e.getMessage());
	}
}

Termine() {
	super(6, new String[]{"   ", "Zeit", "Text"});
}
}
