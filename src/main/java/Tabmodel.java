/*
 * Base table model for one tab: keeps the tab's entries in a list and names the columns. Cell
 * values, a clipboard per entry type, and reading from file or byte stream are left to subclasses.
 * Listeners are not stored, so views must repaint after changes. sortiere orders entries by their
 * compareTo and then lets dubletten flag runs of equal keys, which works because sorting puts
 * equal keys next to each other.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

abstract class Tabmodel implements TableModel {

  static final String          srcCol = "   ";

  /**
   * Indexed by typ: 0 to 2 are the three phone tabs and 8 is the expense tab.
   */
  private static String[] tabnamen = {
    "Telefon 1",
    "Telefon 2",
    "Telefon 3",
    "Bookmarks",
    "Memo",
    "Todo",
    "Termine",
    "Jahrestage",
    "Spesen"
  };
  private int                  typ;
  private ArrayList            eintraege;
  private String[]             columnNames;

  public int getColumnCount () {
    return columnNames.length;
  }

  public String getColumnName (int index) {
    return columnNames[index];
  }

  public int getRowCount () { return eintraege.size(); }

  public boolean isCellEditable (int row, int col) { return false; }

  public void addTableModelListener (TableModelListener l) {}

  public void removeTableModelListener (TableModelListener l) {}

  abstract Eintrag neuerEintrag ();

  abstract List getClipboard ();

  void addEintrag (Eintrag eintr) {
    int                   i;

    i = eintraege.indexOf(eintr);
    if (i < 0) eintraege.add(eintr);
  }

  void clearClipboard () { getClipboard().clear(); }

  /**
   * Walks the sorted list once. An entry whose key equals its predecessor's flags both; any other
   * entry clears its own flag. As a result, every member of a run of equal keys ends up flagged.
   */
  void dubletten () {
    Eintrag         e, old;

    old = null;
    for (int i = 0; i < eintraege.size(); i++) {
      e = (Eintrag)eintraege.get(i);
      if (old != null && old.equalKey(e)) {
        old.setShowSource(true);
        e.setShowSource(true);
      } else {
        e.setShowSource(false);
      }
      old = e;
    }
  }

  abstract void liesSeriell (SerialReader rdr)
    throws IOException;

  int eintragIndex (Eintrag eintr) { return eintraege.indexOf(eintr); }

  Eintrag getEintrag (int row) {
    Eintrag        eintr;

    if (row < eintraege.size()) {
      eintr = (Eintrag)eintraege.get(row);
    } else {
      eintr = null;
    }
    return eintr;
  }

  int getEintragZahl () { return eintraege.size(); }

  /**
   * The three phone tabs all give 0 and later tabs give typ minus 2, so Bookmarks gives 1 and
   * Spesen 6.
   */
  int getDBTyp () {
    int         db;

    db = 0;
    if (typ >= 3) {
      db = typ - 2;
    }
    return db;
  }

  abstract void load (BufferedReader rdr) throws IOException;

  String getName () { return tabnamen[typ]; }

  static String getName (int n) { return tabnamen[n]; }

  int getTyp () { return typ; }

  int indexOf (Eintrag eintr) { return eintraege.indexOf(eintr); }

  void loescheBrutal () {
    eintraege.clear();
  }

  void loescheAlleEintraege () {
    List                clipboard;

    clipboard = getClipboard();
    clipboard.addAll(eintraege);
    eintraege.clear();
  }

  void loescheEintrag (int row) {
    List                clipboard;

    clipboard = getClipboard();
    // Rows at or past the end are ignored; the removed entry is appended to the clipboard.
    if (row < eintraege.size()) clipboard.add(eintraege.remove(row));
  }

  void merge (Tabmodel tm) {
    Eintrag              eintr;
    int                  i;

    // Copies over entries this model lacks, found by indexOf, then sorts once at the end.
    for (i = 0; i < tm.eintraege.size(); i++) {
      eintr = (Eintrag)tm.eintraege.get(i);
      if (indexOf(eintr) < 0) {
        addEintrag(eintr);
      }
    }
    sortiere();
  }

  /**
   * The first line holds typ and name, followed by one line per entry.
   */
  public String toString () {
    StringBuffer        buf = new StringBuffer();

    buf.append(typ);
    buf.append(' ');
    buf.append(getName());
    buf.append('\n');
    for (Eintrag eintr : (ArrayList<Eintrag>)eintraege)
      buf.append(eintr.toString());
    return buf.toString();
  }

  protected void setTyp (int t) { typ = t; }

  void sortiere () {
    // Sorting the raw list relies on each Eintrag's compareTo.
    Collections.sort(eintraege);
    dubletten();
  }

  Tabmodel (int t, String[] cols) {
    columnNames = cols;
    typ = t;
    eintraege = new ArrayList();
  }
}
