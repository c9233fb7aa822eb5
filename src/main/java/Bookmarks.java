import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Datenmanagement fuer Bookmarks.
 */
class Bookmarks extends Tabmodel {
	/**
	 * Zwischenablage fuer Bookmarks.
	 */
	private static List clipboard = new ArrayList ();

	/**
	 * Every column reports String as its class.
	 */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public Object getValueAt (int row, int col) {
		BookmarkEintrag e = (BookmarkEintrag)getEintrag (row);
		switch (col) {
		case 0: return e.getSourceIndicator ();
		case 1: return Util.intern2tab (e.getName ());
		case 2: return Util.intern2tab (e.getAdresse ());
		case 3: return Util.intern2tab (e.getText ());
		default: return null;
		}
	}

	/**
	 * Cell edits are ignored. Values change only through the entry objects.
	 */
	public void setValueAt (Object aVal, int row, int col) {
	}

	/**
	 * Liefert die Zwischenablage.
	 */
	List getClipboard () {
		return clipboard;
	}

	/**
	 * Erzeugt Bookmarkeintraege aus den gelesenen Daten. 
	 * Ein Bookmark wird immer komplett gelesen.
	 * @param in Eingabestream
	 */
	void liesSeriell (SerialReader in) throws IOException {
		BookmarkEintrag e;
		// Stops when BookmarkEintrag.liesSeriell returns null at the end of the transfer.
		while ((e = BookmarkEintrag.liesSeriell (in)) != null)
			addEintrag (e);
	}

	void load (BufferedReader r) throws IOException {
		BookmarkEintrag e;
		// Stops at the first blank line or at end of input.
		while ((e = BookmarkEintrag.load (r)) != null) {
			addEintrag (e);
		}
	}

	Eintrag neuerEintrag () {
		return new BookmarkEintrag ();
	}

	Bookmarks () {
		// Column 0 holds the source indicator under a blank header.
		super (3, new String[] {srcCol, "Name", "Web-Adresse", "Notiz"});
	}
}
