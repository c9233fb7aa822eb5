/*
 * Sends tables over the serial link to a counterpart process and reads them back through the
 * Writing and Reading dialogs. The tests cover byte layout, checksum, selection, long tables,
 * continuous reading, error handling, switching ports and debug output. The counterpart records
 * what it receives to a file, or sends a prepared file. Reading tests start the counterpart only
 * after the reader thread is really waiting, which leserWartet checks through the thread dumps.
 */
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferTest extends Umgebung {
  @TempDir
  File dir;
  Main main;

  @BeforeEach
  void auf() {
    main = starteMain();
  }

  @AfterEach
  void zu() {
    beende(main);
  }

  /** PC -> DB über den Menüpunkt; der Stellvertreter zeichnet auf, was ankommt. */
  byte[] schreibe(String punkt, Organiser db) throws Exception {
    File f = new File(dir, "gesendet.bin");
    // The counterpart starts receiving before the menu item is clicked, so no byte is lost.
    Process p = db.starte("receive", f.getPath());
    CountDownLatch l = nebenbei(menue(main, punkt)::doClick);
    Writing w = fenster(Writing.class);
    druecke(w, "OK");
    warteZu(w);
    fertig(l);
    // The counterpart ends on its own once it has received the table, and only then is the file
    // complete.
    assertTrue(p.waitFor(15, SECONDS));
    return Files.readAllBytes(f.toPath());
  }

  /** DB -> PC: der Stellvertreter sendet die Bytes, während der Dialog wartet. */
  Reading lies(String punkt, byte[] daten) throws Exception {
    File f = new File(dir, "senden.bin");
    Files.write(f.toPath(), daten);
    nebenbei(menue(main, punkt)::doClick);
    Reading r = fenster(Reading.class);
    // The send starts only after the reader waits, as the comment above leserWartet explains.
    leserWartet();
    DB.lauf("send", f.getPath());
    return r;
  }

  /**
   * Erst wenn der Lesethread in wait steht (nicht nur kurz an einer Sperre in Swing), weckt ihn die
   * Meldung, dass Daten da sind.
   */
  static void leserWartet() {
    warteBis(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(
        t -> t.getKey().getState() == Thread.State.WAITING && Arrays.stream(t.getValue())
            .dropWhile(f -> f.getClassName().equals("java.lang.Object")).findFirst()
            .filter(f -> f.getClassName().equals("SerialReader")).isPresent()),
        "Lesethread wartet nicht");
  }

  /** Startbyte, Tabellentyp, Daten, Endebyte und Prüfbyte, wie die DB sie sendet. */
  static byte[] paket(int typ, int... daten) {
    // Four bytes surround the data: start byte 0x35, type, end byte 0xfe and check byte.
    byte[] b = new byte[daten.length + 4];
    int summe = 0xfe;
    b[0] = 0x35;
    b[1] = (byte) typ;
    for (int i = 0; i < daten.length; i++) {
      b[i + 2] = (byte) daten[i];
      summe += daten[i];
    }
    b[b.length - 2] = (byte) 0xfe;
    // The check byte makes data, end byte and check byte add up to 0 mod 256. For paket(2, 0xe1,
    // 0xfe), 0xfe + 0xe1 + 0xfe = 0x2dd, so the check byte is 0x23, and 0xe1 + 0xfe + 0xfe + 0x23
    // = 0x300.
    b[b.length - 1] = (byte) -summe;
    return b;
  }

  /** OK für die Telefontabelle, wenn der Lesethread nach dem Lesen darauf wartet. */
  static void telefonOk(Reading r) {
    // The OK button of a phone-table read becomes usable only after the data arrives; pressing it
    // while the reader is still busy would not reach it.
    warteBis(() -> alle(r, JButton.class).stream().anyMatch(b -> b.getText().equals("OK")
        && b.isEnabled()), "OK bleibt gesperrt");
    leserWartet();
    druecke(r, "OK");
  }

  void memos(String... texte) {
    amEdt(() -> {
      for (String s : texte)
        modell(main, MEMO).addEintrag(new MemoEintrag(2, s));
      // Shows the memo tab, because the transfer menu items work on the current table.
      tabs(main).setSelectedIndex(MEMO);
    });
  }

  @Test
  void jedeTabellenartGehtZurDbUndKommtGleichZurueck() throws Exception {
    Object[][] faelle = {
      {TEL1, new TelefonEintrag(2, new String[] {"meier", "acme", "030 1234", "", "0171",
        "m@x.de", "weg 1\nberlin", "notiz"}),
        new TelefonEintrag(2, new String[] {"adam", "", "", "", "", "", "", ""})},
      {BOOKMARKS, new BookmarkEintrag(2, "suche", "www.example.org", "immer"),
        new BookmarkEintrag(2, "wetter", "wetter.example", "")},
      {MEMO, new MemoEintrag(2, "milch kaufen"), new MemoEintrag(2, "(x+y)/2=z?")},
      {TODO, new TodoEintrag(2, "3steuer"), new TodoEintrag(2, "1heute")},
      {TERMINE, new TerminEintrag(2, 24, 12, 2026, 18, 30, "bescherung"),
        new TerminEintrag(2, 1, 1, 2027, 0, 5, "")},
      {JAHRESTAGE, new JahrestagEintrag(2, 6, 12, "nikolaus"),
        new JahrestagEintrag(2, 29, 2, "schalttag")},
      {SPESEN, new SpesenEintrag(2, 17, 12, 2026, 2, new int[] {0, 0, 0, 0, 0, 0, 0, 5, 2, 1}, 1,
        3, true, "taxi"), new SpesenEintrag(2, 3, 1, 2027, 7, new int[10], 0, 0, false, "")}};
    for (Object[] fall : faelle) {
      int i = (Integer) fall[0];
      Tabmodel tm = modell(main, i);
      amEdt(() -> {
        tm.addEintrag((Eintrag) fall[1]);
        tm.addEintrag((Eintrag) fall[2]);
        // Sorted before the snapshot, so a comparison after reading back isn't thrown off by row
        // order.
        tm.sortiere();
      });
      zeige(main, i);
      String vorher = tm.toString();
      byte[] b = schreibe("Tabelle PC -> DB", DB);
      assertEquals(0x35, b[0]);
      // The second byte is the table's own DB type.
      assertEquals(tm.getDBTyp(), b[1]);
      for (int x = 0; x < 2; x++) {
        // After sending, both entries are marked as coming from the DB.
        tm.getEintrag(x).setShowSource(true);
        assertEquals(Integer.valueOf(Eintrag.DB), tm.getEintrag(x).getSourceIndicator());
      }
      amEdt(tm::loescheBrutal);
      Reading r = lies("DB -> PC", b);
      // Phone tables wait for the user to pick a tab and press OK; the other tables come in
      // directly.
      if (i == TEL1)
        telefonOk(r);
      warteZu(r);
      assertEquals(vorher, tm.toString());
    }
  }

  @Test
  void nurDieSelektiertenZeilenGehen() throws Exception {
    memos("a", "b", "c");
    amEdt(() -> {
      tabelle(main, MEMO).setRowSelectionInterval(0, 0);
      // Rows 0 and 2 are selected, so only a and c are sent and come back.
      tabelle(main, MEMO).addRowSelectionInterval(2, 2);
    });
    byte[] b = schreibe("Selektion PC -> DB", DB);
    amEdt(modell(main, MEMO)::loescheBrutal);
    warteZu(lies("DB -> PC", b));
    assertEquals("4 Memo\n \"a\"\n \"c\"\n", modell(main, MEMO).toString());
  }

  @Test
  void einBisVierZeichenJeBlockMitFuellbyteUndPruefsumme() throws Exception {
    memos("a", "ab", "abc", "abcd", "abcde");
    byte[] b = schreibe("Tabelle PC -> DB", DB);
    // 'a'..'e' sind 0x21..0x25; das vierte Zeichen steckt in den oberen Bits der ersten drei
    int[] erwartet = {0x35, 2, 0xe1, 0xfe, 0xe1, 0xe2, 0xfe, 0xe1, 0xe2, 0xe3, 0xfe,
      0xa1, 0x62, 0x23, 0xfe, 0xa1, 0x62, 0x23, 0xe5, 0xfe, 0xfe};
    // The last byte is the checksum, which is not compared here but added into the sum below,
    // starting after start and type bytes.
    assertEquals(erwartet.length + 1, b.length);
    int summe = 0;
    for (int i = 0; i < b.length; i++) {
      if (i < erwartet.length)
        assertEquals(erwartet[i], b[i] & 0xff, "Byte " + i);
      if (i >= 2)
        summe += b[i] & 0xff;
    }
    assertEquals(0, summe & 0xff);
    amEdt(modell(main, MEMO)::loescheBrutal);
    warteZu(lies("DB -> PC", b));
    assertEquals("4 Memo\n \"a\"\n \"ab\"\n \"abc\"\n \"abcd\"\n \"abcde\"\n",
        modell(main, MEMO).toString());
  }

  @Test
  void eineLangeTabelleKommtInMehrerenStueckenVollstaendigAn() throws Exception {
    String[] texte = new String[300];
    for (int i = 0; i < texte.length; i++)
      texte[i] = String.format("%03d abcdefghijklmnopqrstuvwxyz abcdefghijklmnopqrstuvwxyz", i);
    memos(texte);
    String vorher = modell(main, MEMO).toString();
    byte[] b = schreibe("Tabelle PC -> DB", DB);
    amEdt(modell(main, MEMO)::loescheBrutal);
    warteZu(lies("DB -> PC", b));
    assertEquals(vorher, modell(main, MEMO).toString());
  }

  @Test
  void schreibfehlerSchliesstDenDialogUndWirdGemeldet() throws Exception {
    // Starts a second program on the port of counterpart c, then restores the port setting at
    // once, so later starts use the usual port.
    beende(main);
    Organiser c = new Organiser("c");
    System.setProperty("javax.comm.ports", c.port());
    try {
      main = starteMain();
    } finally {
      System.setProperty("javax.comm.ports", DB.port());
    }
    // Once c has been told to stop, the write after OK must bring an error dialog and close the
    // Writing dialog.
    c.lauf("stop");
    memos("a");
    CountDownLatch l = nebenbei(menue(main, "Tabelle PC -> DB")::doClick);
    Writing w = fenster(Writing.class);
    druecke(w, "OK");
    antworte(fenster("Fehler: "), JOptionPane.OK_OPTION);
    warteZu(w);
    fertig(l);
  }

  @Test
  void telefontabelleLandetImGewaehltenTab() throws Exception {
    // One phone entry "a" whose other seven fields hold 0xff. Pressing 3 chooses the third phone
    // tab, which then gets selected and receives the entry, while TEL1 stays empty.
    Reading r = lies("DB -> PC", paket(0, 0xe1, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xfe));
    druecke(r, "3");
    telefonOk(r);
    warteZu(r);
    assertEquals(TEL3, tabs(main).getSelectedIndex());
    assertEquals(" \"a\" \"\" \"\" \"\" \"\" \"\" \"\" \"\"\n", modell(main, TEL3).getEintrag(0).toString());
    assertEquals(0, modell(main, TEL1).getEintragZahl());
  }

  @Test
  void fortlaufendWartetNachJederTabelleAufDieNaechste() throws Exception {
    Reading r = lies("DB -> PC (fortlaufend)", paket(2, 0xe1, 0xfe));
    // In continuous mode the dialog stays open after the first table and the reader waits again
    // for the next one.
    warteBis(() -> modell(main, MEMO).getEintragZahl() == 1, "erste Tabelle fehlt");
    leserWartet();
    assertTrue(r.isShowing());
    File f = new File(dir, "zwei.bin");
    Files.write(f.toPath(), paket(3, 0xd1, 0xe2, 0xfe));
    DB.lauf("send", f.getPath());
    warteBis(() -> modell(main, TODO).getEintragZahl() == 1, "zweite Tabelle fehlt");
    assertEquals(" \"1b\"\n", modell(main, TODO).getEintrag(0).toString());
    druecke(r, "Abbrechen");
    warteZu(r);
  }

  @Test
  void fehlerEndenImFehlerdialogUndDasProgrammBleibtBenutzbar() throws Exception {
    byte[] falschePruefsumme = paket(2, 0xe1, 0xfe);
    // Index 5 is the check byte of this six-byte packet; raising it by one makes the sum come out
    // as 1 instead of 0.
    falschePruefsumme[5]++;
    Object[][] faelle = {
      {new byte[] {0x34, 2, (byte) 0xe1, (byte) 0xfe, (byte) 0xfe, 0x44}, "Falscher Tabellentyp"},
      {paket(9, 0xe1, 0xfe), "Falscher Tabellentyp", "!! Falscher Tabellentyp !!"},
      {falschePruefsumme, "Wrong checksum"},
      {new byte[] {0x35, 2, (byte) 0xe1}, "Timeout beim Lesen"}};
    for (Object[] fall : faelle) {
      Reading r = lies("DB -> PC", (byte[]) fall[0]);
      ErrorDialog e = fenster(ErrorDialog.class);
      assertTrue(zeigt(e, (String) fall[1]), (String) fall[1]);
      assertTrue(fall.length < 3 || zeigt(r, (String) fall[2]));
      druecke(e, "OK");
      warteZu(e);
      warteZu(r);
    }
    // None of the failed reads left an entry behind.
    assertEquals(0, modell(main, MEMO).getEintragZahl());

    // A read cancelled while still waiting and a correct read afterwards show the link and the
    // dialogs still work.
    nebenbei(menue(main, "DB -> PC")::doClick);
    Reading r = fenster(Reading.class);
    leserWartet();
    druecke(r, "Abbrechen");
    warteZu(r);

    warteZu(lies("DB -> PC", paket(2, 0xe1, 0xfe)));
    assertEquals(1, modell(main, MEMO).getEintragZahl());
  }

  @Test
  void portwechselVerbindetMitDemNeuenPortDerBeimStartVorgewaehltWird() throws Exception {
    beende(main);
    Organiser b = new Organiser("b");
    // Two ports, separated by a colon, and a settings file that preselects the second one. Both
    // are undone in finally.
    System.setProperty("javax.comm.ports", DB.port() + ":" + b.port());
    Path props = Path.of("ex3501.props");
    Files.writeString(props, "port=" + b.port() + "\n");
    try {
      main = starteMain();
      assertTrue(((JRadioButtonMenuItem) menue(main, b.port())).isSelected());
      memos("a");
      byte[] x = schreibe("Tabelle PC -> DB", b);
      // One memo "a" is six bytes: start, type, the character, the end byte of the record and of
      // the table, and the check byte.
      assertEquals(6, x.length);
      amEdt(menue(main, DB.port())::doClick);
      // After switching back to the first port the same table gives the same bytes there.
      assertArrayEquals(x, schreibe("Tabelle PC -> DB", DB));
    } finally {
      System.setProperty("javax.comm.ports", DB.port());
      Files.delete(props);
    }
  }

  @Test
  void debugModusSchreibtDasProtokoll() throws Exception {
    PrintStream out = System.out;
    // err is saved and put back too, so both streams are as before the test whatever debug mode
    // changed.
    PrintStream err = System.err;
    ByteArrayOutputStream puffer = new ByteArrayOutputStream();
    File errout = new File("ex3501.errout");
    // Deleted first, so its existence afterwards shows that this run wrote it.
    errout.delete();
    System.setOut(new PrintStream(puffer, true));
    try {
      amEdt(menue(main, "Debug-Modus")::doClick);
      memos("a");
      schreibe("Tabelle PC -> DB", DB);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    // The protocol written to stdout includes the checksum.
    assertTrue(puffer.toString().contains("sum="));
    assertTrue(errout.exists());
  }
}
