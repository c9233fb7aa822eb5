/*
 * Starts the program and checks its layout, then the protected part of a saved file. That part
 * must be unreadable in the file and must come back only after the right password. Password
 * dialogs are answered from the test thread while the load runs in the background.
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

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest extends Umgebung {
  Main main;

  @AfterEach
  void zu() {
    beende(main);
  }

  @Test
  void startZeigtTabsMenuesWerkzeugleisteUndDenPortDesStellvertreters() {
    main = starteMain();
    JTabbedPane tp = tabs(main);
    List<String> namen = new ArrayList<>();
    for (int i = 0; i < tp.getTabCount(); i++)
      namen.add(tp.getTitleAt(i));
    // Tab order fixes the table indices the other tests use: TEL1 to TEL3 first, SPESEN last.
    assertEquals(List.of("Telefon 1", "Telefon 2", "Telefon 3", "Bookmarks", "Memo", "Todo",
        "Termine", "Jahrestage", "Spesen"), namen);
    List<String> menues = new ArrayList<>();
    for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
      menues.add(main.getJMenuBar().getMenu(i).getText());
    assertEquals(List.of("Datei", "Bearbeiten", "Einstellungen", "Transfer", "Hilfe"), menues);
    assertEquals(7, alle(alle(main.getContentPane(), JToolBar.class).get(0),
        AbstractButton.class).size());
    // The port the test environment provides is preselected in the port menu.
    assertTrue(((JRadioButtonMenuItem) menue(main, DB.port())).isSelected());
  }

  @Test
  void geschuetzterTeilIstKodiertUndKommtNurMitPasswortZurueck(@TempDir File dir) throws Exception {
    File f = new File(dir, "geheim.e35");
    main = starteMain();
    amEdt(() -> {
      modell(main, MEMO).addEintrag(new MemoEintrag(2, "offene notiz"));
      // Locking switches to the protected part, so the second memo goes there and not into the
      // open part.
      main.setLock(true);
      modell(main, MEMO).addEintrag(new MemoEintrag(2, "streng geheime notiz"));
      main.setFile(f);
    });
    nebenbei(menue(main, "Passwort setzen/ändern")::doClick);
    Window w = fenster("Passwort wiederholen");
    // The change dialog has two password fields, and both get the same text.
    amEdt(() -> alle(w, JPasswordField.class).forEach(p -> p.setText("sesam")));
    antworte(w, JOptionPane.OK_OPTION);
    amEdt(() -> main.saveFile(false));
    beende(main);

    String inhalt = Files.readString(f.toPath());
    // A line with only a dash separates the open part from the encoded protected part; neither the
    // secret memo nor the password may appear in plain text.
    assertTrue(inhalt.contains("\n-\n"));
    assertTrue(inhalt.contains("offene notiz"));
    assertFalse(inhalt.contains("geheim"));
    assertFalse(inhalt.contains("sesam"));

    // abgebrochen: nur der offene Teil
    main = starteMain();
    amEdt(() -> main.setFile(f));
    CountDownLatch l = nebenbei(() -> main.loadFile(false));
    // Cancelling the password prompt still loads the open part, but the protected part stays
    // empty.
    antworte(fenster("Passwort: "), JOptionPane.CANCEL_OPTION);
    fertig(l);
    assertEquals(1, modell(main, MEMO).getEintragZahl());
    amEdt(() -> main.setLock(true));
    assertEquals(0, modell(main, MEMO).getEintragZahl());
    beende(main);

    // falsches, dann richtiges Passwort
    main = starteMain();
    amEdt(() -> main.setFile(f));
    l = nebenbei(() -> main.loadFile(false));
    gibPasswort("falsch");
    // A wrong password brings a message, and the prompt then appears again for the next try.
    antworte(fenster("Falsches Passwort"), JOptionPane.OK_OPTION);
    gibPasswort("sesam");
    fertig(l);
    amEdt(() -> main.setLock(true));
    assertEquals("streng geheime notiz",
        ((MemoEintrag) modell(main, MEMO).getEintrag(0)).getText());
  }

  static void gibPasswort(String p) {
    // Waits for the prompt, types into its single password field and confirms.
    Window w = fenster("Passwort: ");
    amEdt(() -> alle(w, JPasswordField.class).get(0).setText(p));
    antworte(w, JOptionPane.OK_OPTION);
  }
}
