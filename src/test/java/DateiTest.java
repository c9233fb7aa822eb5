/*
 * Drives the running program through its file functions: saving and reloading all nine tables with
 * both the open and the protected part, Save As, the overwrite question, the recent-file entries,
 * and quitting with its settings file and its question about unsaved changes. A call that opens a
 * dialog runs in the background through nebenbei, the test thread answers the dialog, and fertig
 * waits for the call to finish. Quitting is checked in a separate JVM, because there the process
 * has to end with status 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DateiTest extends Umgebung {
  /**
   * A fresh temporary directory for each test, so the saved files and recent-file entries of one
   * test don't reach another.
   */
  @TempDir
  File dir;
  Main main;

  @AfterEach
  void zu() {
    // Only set once a test has started the program, so a test that fails before starting it closes
    // nothing.
    if (main != null)
      beende(main);
  }

  /**
   * Joins the text form of all nine table models in tab order, so one string comparison covers
   * every table at once.
   */
  static String inhalt(Main m) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 9; i++)
      sb.append(modell(m, i));
    return sb.toString();
  }

  /** Wählt im Dateidialog die Datei und bestätigt; ohne Datei bricht er ab. */
  static void waehle(File f) {
    // A one-element array, because the lambdas below can't assign a local variable.
    JFileChooser[] fc = new JFileChooser[1];
    // Polls every visible window until one contains a file chooser, since the chooser opens on its
    // own while the call that opened it keeps running.
    warteBis(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && !alle(w, JFileChooser.class).isEmpty())
          fc[0] = alle(w, JFileChooser.class).get(0);
      return fc[0] != null;
    }, "kein Dateidialog");
    amEdt(() -> {
      // A null file stands for the user cancelling the dialog.
      if (f == null) {
        fc[0].cancelSelection();
        return;
      }
      fc[0].setSelectedFile(f);
      fc[0].approveSelection();
    });
  }

  @Test
  void alleNeunTabellenUndDerGeschuetzteTeilKommenZeilengetreuZurueck() {
    File f = new File(dir, "alles.e35");
    Eintrag[] eintraege = {
      new TelefonEintrag(2, new String[] {"meier", "acme", "1", "2", "3", "m@x", "weg\n1", "n"}),
      new TelefonEintrag(2, new String[] {"zwei", "", "", "", "", "", "", ""}),
      new TelefonEintrag(2, new String[] {"drei", "", "", "", "", "", "", "x"}),
      new BookmarkEintrag(2, "suche", "www.example.org", "immer"), new MemoEintrag(2, "memo"),
      new TodoEintrag(2, "2todo"), new TerminEintrag(2, 24, 12, 2026, 18, 30, "fest"),
      new JahrestagEintrag(2, 6, 12, "nikolaus"),
      new SpesenEintrag(2, 17, 12, 2026, 2, new int[] {0, 0, 0, 0, 0, 0, 0, 5, 2, 1}, 1, 3, true,
        "taxi")};
    main = starteMain();
    String[] vorher = new String[2];
    amEdt(() -> {
      // Pass 0 fills the open part and pass 1 the locked, protected part with the same entries.
      // The extra expense entry carries the pass number, so the two parts can't be confused with
      // each other.
      for (int s = 0; s < 2; s++) {
        main.setLock(s == 1);
        for (int i = 0; i < 9; i++)
          modell(main, i).addEintrag(eintraege[i]);
        modell(main, SPESEN).addEintrag(new SpesenEintrag(2, 1, 1, 2027, 0, new int[10], 0, 0,
            false, "zweite " + s));
        // The snapshot is taken while that part is shown, because inhalt only sees the models of
        // the current part.
        vorher[s] = inhalt(main);
      }
      main.setLock(false);
      main.setFile(f);
      main.saveFile(false);
    });
    // The reload happens in a new program instance, so the compared data must come from the file
    // and not from memory.
    beende(main);

    main = starteMain();
    fertig(nebenbei(() -> {
      main.setFile(f);
      main.loadFile(false);
    }));
    // After the load the open part is shown; locking then switches to the protected part for the
    // second comparison.
    assertEquals(vorher[0], inhalt(main));
    amEdt(() -> main.setLock(true));
    assertEquals(vorher[1], inhalt(main));
  }

  @Test
  void sichernUnterHaengtDieEndungAnFragtVorDemUeberschreibenUndMerktDieDatei() throws Exception {
    main = starteMain();
    amEdt(() -> modell(main, MEMO).addEintrag(new MemoEintrag(2, "eins")));
    int[] antwort = new int[1];
    // saveFile(true) shows the chooser and returns the answer given; it runs in the background
    // because it blocks until the chooser closes.
    CountDownLatch l = nebenbei(() -> antwort[0] = main.saveFile(true));
    waehle(new File(dir, "liste"));
    fertig(l);
    // The name "liste" was chosen without an extension, and the file appears as liste.e35.
    File f = new File(dir, "liste.e35");
    assertTrue(f.isFile());
    assertEquals(JFileChooser.APPROVE_OPTION, antwort[0]);

    amEdt(() -> modell(main, MEMO).addEintrag(new MemoEintrag(2, "zwei")));
    l = nebenbei(() -> antwort[0] = main.saveFile(true));
    waehle(f);
    // Saving onto an existing file asks first; No returns NO_OPTION and leaves the file as it was,
    // without the memo "zwei".
    antworte(fenster("Datei existiert, überschreiben?"), JOptionPane.NO_OPTION);
    fertig(l);
    assertEquals(JOptionPane.NO_OPTION, antwort[0]);
    assertFalse(Files.readString(f.toPath()).contains("zwei"));

    // Öffnen, dann die zuletzt benutzten Dateien im Datei-Menü
    File g = new File(dir, "andere.e35");
    // A memo table in the text format the program reads: a header line, then one quoted entry per
    // line.
    Files.writeString(g.toPath(), "4 Memo\n \"drei\"\n\n");
    l = nebenbei(menue(main, "Öffnen")::doClick);
    waehle(g);
    fertig(l);
    // Three memos means the two already present plus "drei", so opening adds to the tables instead
    // of replacing them.
    assertEquals(3, modell(main, MEMO).getEintragZahl());
    List<String> dateien = new ArrayList<>();
    // The recent-file items are found by their action command; the check compares references, not
    // string contents.
    for (JMenuItem item : alle(main.getJMenuBar().getMenu(0), JMenuItem.class))
      if (item.getActionCommand() == Main.FILE)
        dateien.add(item.getText());
    // The most recently used file comes first: the opened file g, then the saved file f.
    assertEquals(List.of(g.getPath(), f.getPath()), dateien);

    amEdt(() -> {
      modell(main, MEMO).loescheBrutal();
      // Clicking the recent entry for f loads it into the cleared memo table, and f holds only
      // "eins".
      menue(main, f.getPath()).doClick();
    });
    assertEquals(" \"eins\"\n", modell(main, MEMO).getEintrag(0).toString());
  }

  /**
   * Startet das Programm in einem eigenen Prozess, der Ende aufruft und mit Status 0 enden muss;
   * liefert die Meldungen, die es dabei zeigt.
   */
  String endeInProzess(File wo) throws Exception {
    // Builds the classpath from the locations of the program, the helper class and the jSerialComm
    // library.
    String cp = String.join(File.pathSeparator,
        new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
        new File(EndeHelfer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
        new File(com.fazecast.jSerialComm.SerialPort.class.getProtectionDomain().getCodeSource()
            .getLocation().toURI()).getPath());
    // The child uses the test's own JVM and the same serial port setting. Its arguments are the
    // menu item texts EndeHelfer clicks, GROSSSCHRIFT and the port, and it runs in the given
    // directory, where the settings file is written.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
        "-Djavax.comm.ports=" + DB.port(), "EndeHelfer", "GROSSSCHRIFT", DB.port()).directory(wo)
        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Reads stdout to its end before waiting, so the child can't block on a full pipe; the text is
    // the messages EndeHelfer printed.
    String meldungen = new String(p.getInputStream().readAllBytes());
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    // EndeHelfer exits with 3 when the program doesn't end by itself, so 0 proves that Ende ended
    // it.
    assertEquals(0, p.exitValue());
    return meldungen;
  }

  @Test
  void endeSchreibtEx3501PropsUndBeendetAuchWennDasNichtGeht() throws Exception {
    // No message was shown, and the settings reflect the choices made in the child: uppercase
    // display mode 1, the chosen port and the window width.
    assertEquals("", endeInProzess(dir));
    String props = Files.readString(new File(dir, "ex3501.props").toPath());
    assertTrue(props.contains("darstellung=1"));
    assertTrue(props.contains("port=" + DB.port()));
    assertTrue(props.contains("width=680"));

    File gesperrt = new File(dir, "gesperrt");
    // A directory with the settings file's name makes writing fail. The program must report it and
    // still exit with 0.
    assertTrue(new File(gesperrt, "ex3501.props").mkdirs());
    assertTrue(endeInProzess(gesperrt).startsWith("Fehler: ex3501.props"));
  }

  @Test
  void endeFragtNachAenderungenUndAbbrechenLaesstDasProgrammOffen() {
    main = starteMain();
    amEdt(() -> main.setDirty(true));
    CountDownLatch l = nebenbei(main::ende);
    // Cancel at the unsaved-changes question must keep the window open.
    antworte(fenster("Änderungen speichern?"), JOptionPane.CANCEL_OPTION);
    fertig(l);
    assertTrue(main.isDisplayable());

    // Ja, aber der Dateidialog wird abgebrochen
    l = nebenbei(main::ende);
    antworte(fenster("Änderungen speichern?"), JOptionPane.YES_OPTION);
    waehle(null);
    fertig(l);
    assertTrue(main.isDisplayable());

    // Ja, aber die Datei lässt sich nicht schreiben
    File f = new File(dir, "ordner.e35");
    // A directory with the .e35 name makes the save fail after Yes; the error is reported, the
    // program stays open, and Sichern stays enabled because the changes still count as unsaved.
    assertTrue(f.mkdir());
    amEdt(() -> main.setFile(f));
    l = nebenbei(main::ende);
    antworte(fenster("Änderungen speichern?"), JOptionPane.YES_OPTION);
    antworte(fenster("Fehler: "), JOptionPane.OK_OPTION);
    fertig(l);
    assertTrue(main.isDisplayable());
    assertTrue(menue(main, "Sichern").isEnabled());
  }
}
