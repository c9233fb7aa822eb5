/*
 * Works the table views through menus, keys and input dialogs: creating, editing, deleting and
 * pasting entries, rejecting impossible dates, sorting with duplicate markers, clearing tables,
 * display modes, the lock toggle and the About box. A dialog opened by a menu item runs in the
 * background, its latch is kept in offen, and the test waits for it with fertig once the dialog is
 * answered.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TabellenTest extends Umgebung {
  Main main;
  /**
   * The latch of the menu action whose dialog is currently open.
   */
  CountDownLatch offen;

  @AfterEach
  void zu() {
    // The display mode is static and some tests change it, so it is put back before the next test.
    Util.setDarstellung(Util.GROSSKLEIN);
    if (main != null)
      beende(main);
  }

  /** Öffnet den Eingabedialog über den Menüpunkt und trägt die Felder ein. */
  Window dialog(Main m, String punkt, String titel, String... felder) {
    offen = nebenbei(menue(m, punkt)::doClick);
    return fuelle(fenster(titel), felder);
  }

  /**
   * Every value but the last goes into the text fields in order; the last goes into the dialog's
   * first text area. With one value, only the text area is filled.
   */
  static Window fuelle(Window w, String... felder) {
    List<JTextField> tf = alle(w, JTextField.class);
    amEdt(() -> {
      for (int i = 0; i < felder.length - 1; i++)
        tf.get(i).setText(felder[i]);
      alle(w, JTextArea.class).get(0).setText(felder[felder.length - 1]);
    });
    return w;
  }

  static void taste(Tabelle t, int code) {
    // Calls the table's key handler directly, without going through AWT event dispatch.
    t.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
  }

  @Test
  void neuAendernLoeschenUndEinfuegen() {
    main = starteMain();
    zeige(main, MEMO);
    Tabelle t = tabelle(main, MEMO);
    antworte(dialog(main, "Neu", "Memo: Neuer Eintrag", "Milch Kaufen "), JOptionPane.OK_OPTION);
    fertig(offen);
    // The model's text form skips its 7-character header line "4 Memo\n"; the entry is stored
    // lowercased and without the trailing space.
    assertEquals(" \"milch kaufen\"\n", t.getModel().toString().substring(7));
    assertEquals(0, t.getSelectedRow());
    assertTrue(menue(main, "Sichern").isEnabled());

    // Enter on the selected row opens the edit dialog, which blocks, so it runs in the background.
    offen = nebenbei(() -> taste(t, KeyEvent.VK_ENTER));
    antworte(fuelle(fenster("Memo: Eintrag Ändern"), "Brot"), JOptionPane.OK_OPTION);
    fertig(offen);
    assertEquals("Brot", t.getValueAt(0, 1));

    // Delete moves the row to the model's clipboard and enables Einfügen. Insert puts the row
    // back, empties the clipboard and disables the menu item again.
    amEdt(() -> taste(t, KeyEvent.VK_DELETE));
    assertEquals(0, t.getRowCount());
    assertEquals(1, modell(main, MEMO).getClipboard().size());
    assertTrue(menue(main, "Einfügen").isEnabled());
    amEdt(() -> taste(t, KeyEvent.VK_INSERT));
    assertEquals("Brot", t.getValueAt(0, 1));
    assertEquals(0, modell(main, MEMO).getClipboard().size());
    assertFalse(menue(main, "Einfügen").isEnabled());
  }

  @Test
  void eingabedialogeWeisenUnmoeglicheDatenZurueck() {
    main = starteMain();
    zeige(main, TERMINE);
    // 31 February makes the dialog ask whether to change the date; Yes reopens the dialog with a
    // corrected date.
    Window w = dialog(main, "Neu", "Termine: Neuer Eintrag", "31", "02", "2026", "9", "0", "x");
    amEdt(() -> alle(w, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));
    antworte(fenster("Datum unzulässig, ändern?"), JOptionPane.YES_OPTION);
    antworte(fuelle(fenster("Termine: Neuer Eintrag"), "28", "02", "2026", "9", "0", "x"),
        JOptionPane.OK_OPTION);
    fertig(offen);
    assertEquals("28.02.2026 09:00", ((TerminEintrag) modell(main, TERMINE).getEintrag(0)).getZeit());

    zeige(main, JAHRESTAGE);
    antworte(dialog(main, "Neu", "Jahrestage: Neuer Eintrag", "30", "02", "x"), JOptionPane.OK_OPTION);
    // No at the question about an invalid anniversary day drops the input, so no entry is added.
    antworte(fenster("Tag unzulässig, ändern?"), JOptionPane.NO_OPTION);
    fertig(offen);
    assertEquals(0, modell(main, JAHRESTAGE).getEintragZahl());

    zeige(main, SPESEN);
    // Month 13 is rejected the same way. The amount "12,5" is kept with a decimal comma and shown
    // with eight decimals.
    antworte(dialog(main, "Neu", "Spesen: Neuer Eintrag", "17", "13", "2026", "12,5", "x"),
        JOptionPane.OK_OPTION);
    antworte(fenster("Datum unzulässig, ändern?"), JOptionPane.YES_OPTION);
    antworte(fuelle(fenster("Spesen: Neuer Eintrag"), "17", "12", "2026", "12,5", "x"),
        JOptionPane.OK_OPTION);
    fertig(offen);
    SpesenEintrag sp = (SpesenEintrag) modell(main, SPESEN).getEintrag(0);
    assertEquals("12,50000000", sp.getBetrag());

    // Ändern mit unzulässigem Datum, dann Nein: der Eintrag bleibt, wie er war
    String vorher = sp.toString();
    // The entry is marked as coming from the DB before the edit, so the check below shows the
    // declined edit left that mark alone as well.
    amEdt(() -> sp.setSource(Eintrag.DB));
    offen = nebenbei(() -> taste(tabelle(main, SPESEN), KeyEvent.VK_ENTER));
    antworte(fuelle(fenster("Spesen: Eintrag Ändern"), "32", "12", "2026", "99", "y"),
        JOptionPane.OK_OPTION);
    antworte(fenster("Datum unzulässig, ändern?"), JOptionPane.NO_OPTION);
    fertig(offen);
    assertEquals(vorher, sp.toString());
    sp.setShowSource(true);
    assertEquals(Integer.valueOf(Eintrag.DB), sp.getSourceIndicator());
  }

  @Test
  void sortierungUndDublettenmarken() {
    // A Telefon model with no window. Rows sort by name and then by the second field, and column 0
    // holds the marker: 0 for adam, 2 for both meier rows.
    Telefon tel = new Telefon(1);
    for (String[] s : new String[][] {{"meier", "b"}, {"meier", "a"}, {"adam", "c"}})
      tel.addEintrag(new TelefonEintrag(2, new String[] {s[0], s[1], "", "", "", "", "", ""}));
    tel.sortiere();
    assertEquals(List.of("adam", "a", "b"), List.of(tel.getValueAt(0, 1), tel.getValueAt(1, 2),
        tel.getValueAt(2, 2)).stream().map(o -> ((String) o).toLowerCase()).toList());
    assertEquals(List.of(0, 2, 2), List.of(tel.getValueAt(0, 0), tel.getValueAt(1, 0),
        tel.getValueAt(2, 0)));

    Termine ter = new Termine();
    ter.addEintrag(new TerminEintrag(2, 1, 1, 2027, 9, 0, "b"));
    ter.addEintrag(new TerminEintrag(2, 1, 1, 2027, 9, 0, "a"));
    ter.addEintrag(new TerminEintrag(2, 31, 12, 2026, 23, 59, "c"));
    ter.sortiere();
    // Appointments sort by date and time and then by text; the two at the same time are both
    // marked 2.
    assertEquals(List.of("C", "A", "B"), List.of(ter.getValueAt(0, 2), ter.getValueAt(1, 2),
        ter.getValueAt(2, 2)));
    assertEquals(List.of(0, 2, 2), List.of(ter.getValueAt(0, 0), ter.getValueAt(1, 0),
        ter.getValueAt(2, 0)));

    Spesen sp = new Spesen();
    sp.addEintrag(new SpesenEintrag(2, 1, 1, 2027, 1, new int[10], 0, 0, false, "a"));
    sp.addEintrag(new SpesenEintrag(2, 1, 1, 2027, 2, new int[10], 0, 0, false, "b"));
    // b and c share the date and the fifth argument and are marked 2 although a later argument
    // differs, while a stays unmarked.
    sp.addEintrag(new SpesenEintrag(2, 1, 1, 2027, 2, new int[10], 0, 1, false, "c"));
    sp.sortiere();
    assertEquals(List.of(0, 2, 2), List.of(sp.getValueAt(0, 0), sp.getValueAt(1, 0),
        sp.getValueAt(2, 0)));

    Bookmarks bm = new Bookmarks();
    bm.addEintrag(new BookmarkEintrag(2, "suche", "a", ""));
    bm.addEintrag(new BookmarkEintrag(2, "SUCHE", "b", ""));
    // A bookmark whose name differs only in case is not added a second time.
    assertEquals(1, bm.getEintragZahl());
  }

  @Test
  void tabelleLoeschenUndAlleTabellenLoeschen() {
    main = starteMain();
    zeige(main, MEMO);
    amEdt(() -> {
      modell(main, MEMO).addEintrag(new MemoEintrag(2, "a"));
      modell(main, MEMO).addEintrag(new MemoEintrag(2, "b"));
      // Tabelle löschen empties the current table but keeps its rows in the clipboard.
      menue(main, "Tabelle löschen").doClick();
    });
    assertEquals(0, modell(main, MEMO).getEintragZahl());
    assertEquals(2, modell(main, MEMO).getClipboard().size());

    amEdt(() -> {
      modell(main, TODO).addEintrag(new TodoEintrag(2, "1a"));
      main.setLock(true);
      // The bookmark goes into the protected part, so the check below shows that clearing all
      // tables also reaches the locked part.
      modell(main, BOOKMARKS).addEintrag(new BookmarkEintrag(2, "a", "", ""));
      main.setLock(false);
    });
    CountDownLatch l = nebenbei(menue(main, "Alle Tabellen löschen")::doClick);
    antworte(fenster("Wirklich alles löschen?"), JOptionPane.YES_OPTION);
    fertig(l);
    assertEquals(0, modell(main, TODO).getEintragZahl());
    amEdt(() -> main.setLock(true));
    assertEquals(0, modell(main, BOOKMARKS).getEintragZahl());
  }

  @Test
  void darstellungsartenWerdenBeimStartVorgewaehlt() throws Exception {
    // The settings file is read from the working directory at start. It is deleted right after the
    // start, even if the start fails, so no other test sees it.
    Path props = Path.of("ex3501.props");
    Files.writeString(props, "darstellung=0\n");
    try {
      main = starteMain();
    } finally {
      Files.delete(props);
    }
    assertTrue(((JRadioButtonMenuItem) menue(main, "kleinschrift")).isSelected());
    amEdt(() -> modell(main, MEMO).addEintrag(new MemoEintrag(2, "ab-cd ef")));
    Tabelle t = tabelle(main, MEMO);
    assertEquals("ab-cd ef", t.getValueAt(0, 1));
    // The display mode changes only how text is shown: "ab-cd ef" becomes "AB-CD EF", then "Ab-Cd
    // Ef", where the letter after the hyphen also starts a word.
    amEdt(menue(main, "GROSSSCHRIFT")::doClick);
    assertEquals("AB-CD EF", t.getValueAt(0, 1));
    amEdt(menue(main, "Großer Anfangsbuchstabe")::doClick);
    assertEquals("Ab-Cd Ef", t.getValueAt(0, 1));
  }

  @Test
  void schlossZeigtDieGeschuetztenTabellen() {
    main = starteMain();
    Tabmodel offen = modell(main, MEMO);
    // The lock button and the menu item for the protected tables stay in step both ways, and each
    // switch replaces the memo model with the other part's model.
    JToggleButton schloss = alle(main.getContentPane(), JToggleButton.class).get(0);
    amEdt(schloss::doClick);
    assertTrue(main.isSecret());
    assertTrue(menue(main, "Geheimtabellen anzeigen").isSelected());
    assertFalse(offen == modell(main, MEMO));
    amEdt(menue(main, "Geheimtabellen anzeigen")::doClick);
    assertFalse(schloss.isSelected());
    assertSame(offen, modell(main, MEMO));
  }

  @Test
  void ueberZeigtDieVersion() {
    main = starteMain();
    nebenbei(menue(main, "Über TCM ex3501")::doClick);
    antworte(fenster("ex3501 Version 1.1"), JOptionPane.OK_OPTION);
  }
}
