/*
 * A JTable over a Tabmodel that listens to its own mouse and key events and turns them into edits,
 * deletions and pastes on the model. Deleted rows go to the model's clipboard and Insert adds them
 * back. After each change the table re-sorts, revalidates or repaints itself, and reports to Main
 * through setDirty and clipboardChanged. The explicit repaints are needed because Tabmodel ignores
 * listeners, so the table is never told about changes.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

class Tabelle
extends JTable
implements MouseListener, KeyListener {

  /**
   * One renderer, shared by every table, for the source column 0.
   */
  static SourceRenderer        sourceRenderer = new SourceRenderer();

  private Main                 main;

  /**
   * A double-click edits the selected row, then re-sorts because the edit may change the sort key.
   */
  public void mouseClicked (MouseEvent m) {
    if (m.getClickCount() == 2) {
      Tabmodel            tm;
      int                 current;
      Eintrag             eintr;

      tm = (Tabmodel)getModel();
      current = getSelectedRow();
      if (current < 0 || current >= getRowCount()) return;
      eintr = tm.getEintrag(current);
      if (eintr != null && eintr.edit("Eintrag Ändern")) {
        tm.sortiere();
        main.setDirty(true);
        repaint();
      }
    }
  }

  public void mouseEntered (MouseEvent m) {}

  /**
   * With no selection, a popup trigger first selects the row under the pointer so the popup has a
   * row to act on; outside any row, nothing is shown.
   */
  public void mousePressed (MouseEvent m) {
    if (m.isPopupTrigger()) {
      if (getSelectedRowCount() == 0) {
        int row = rowAtPoint(m.getPoint());
        if (row >= getRowCount() || row < 0) return;
        setRowSelectionInterval(row, row);
      }
      main.getMousePopup().show(this, m.getX(), m.getY());
    }
  }

  /**
   * Popup triggers arrive on press on some platforms and on release on others, so both are routed
   * here.
   */
  public void mouseReleased (MouseEvent m) { mousePressed(m); }

  public void mouseExited (MouseEvent m) {}

  public void keyTyped (KeyEvent k) {}

  public void keyPressed (KeyEvent k) {
    switch (k.getKeyCode()) {
  case KeyEvent.VK_ENTER:
      editEntry();
      break;
  case KeyEvent.VK_DELETE:
      loescheMarkierteZeilen();
      break;
  case KeyEvent.VK_INSERT:
      insertClipboard();
      break;
    }
  }

  public void keyReleased (KeyEvent k) {}

  void createEntry () {
    Tabmodel             tm;
    Eintrag              eintr;
    int                  row;

    tm = (Tabmodel)getModel();
    eintr = tm.neuerEintrag();
    if (eintr.edit(tm.getName() + ": Neuer Eintrag")) {
      tm.addEintrag(eintr);
      tm.sortiere();
      revalidate();
      // The row is looked up after sorting because the new entry's position depends on its key.
      row = tm.eintragIndex(eintr);
      setRowSelectionInterval(row, row);
      repaint();
      main.setDirty(true);
    }
  }

  /**
   * Empties the model without filling the clipboard, repainting or marking the data dirty.
   */
  void loescheBrutal () {
    Tabmodel            tm;

    tm = (Tabmodel)getModel();
    tm.loescheBrutal();
  }

  void loescheEintraege () {
    Tabmodel             tm;

    tm = (Tabmodel)getModel();
    // Appends every entry to the clipboard without clearing what it already holds.
    tm.loescheAlleEintraege();
    repaint();
    main.clipboardChanged();
    main.setDirty(true);
  }

  void loescheMarkierteZeilen () {
    Tabmodel      tm;
    int[]         rows;

    tm = (Tabmodel)getModel();
    rows = getSelectedRows();
    // The clipboard is emptied first so that afterwards it holds exactly this deletion.
    tm.clearClipboard();
    // Removes rows from the highest index down so earlier removals don't shift rows still to go;
    // for rows 2 and 5, row 5 goes first.
    for (int i = rows.length - 1; i >= 0; i--) {
      tm.loescheEintrag(rows[i]);
    }
    clearSelection();
    // Neighbours have changed, so the duplicate-key flags are recomputed.
    tm.dubletten();
    repaint();
    main.clipboardChanged();
    main.setDirty(true);
  }

  void editEntry () {
    Tabmodel             tm;
    Eintrag              eintr;
    int[]                rows;

    tm = (Tabmodel)getModel();
    rows = getSelectedRows();
    if (rows.length == 0) return;
    // Only the first selected row is edited.
    eintr = tm.getEintrag(rows[0]);
    if (eintr.edit(tm.getName() + ": Eintrag Ändern")) {
      tm.sortiere();
      repaint();
      main.setDirty(true);
    }
  }

  void insertClipboard () {
    Tabmodel             tm;
    List                 clipboard;
    Eintrag              eintr;

    tm = (Tabmodel)getModel();
    clipboard = tm.getClipboard();
    for (int i = 0; i < clipboard.size(); i++) {
      eintr = (Eintrag)clipboard.get(i);
      // Entries already in the model are skipped; the clipboard is emptied afterwards, so a second
      // Insert adds nothing.
      if (tm.eintragIndex(eintr) < 0) tm.addEintrag(eintr);
    }
    tm.sortiere();
    revalidate();
    repaint();
    tm.clearClipboard();
    main.clipboardChanged();
    main.setDirty(true);
  }

  void setColWidth (String colName, String txt) {
    int                  width;
    TableColumn          col;

    try {
      col = getColumn(colName);
      if (col != null) {
        // Pins the column to the width of the sample text plus 10 pixels. JTable.getColumn throws
        // for an unknown name, and the catch turns that into a no-op.
        width = getFontMetrics(getFont()).stringWidth(txt) + 10;
        col.setMaxWidth(width);
        col.setMinWidth(width);
      }
    } catch (Exception ex) {}
  }

  void setColWidth (String colName, int width) {
    TableColumn          col;

    try {
      col = getColumn(colName);
      if (col != null) {
        col.setMaxWidth(width);
        col.setMinWidth(width);
      }
    } catch (Exception ex) {}
  }

  Tabelle (Main m, Tabmodel tm) {
    super(tm);
    setBackground(Color.white);
    getTableHeader().setBackground(new Color(0xc2f9f2));
    main = m;
    addMouseListener(this);
    addKeyListener(this);
    // The header shares the table's column model, so this sets the renderer of table column 0.
    getTableHeader().getColumnModel().getColumn(0)
                .setCellRenderer(sourceRenderer);
  }

}
