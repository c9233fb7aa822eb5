/*
 * Provides the test harness. It starts a helper process over a pseudo-terminal pair whose PC end
 * becomes the program's serial port, opens the main window, and drives Swing windows from a test
 * thread as a user would. All GUI changes go through the event thread: amEdt when the caller can
 * wait, nebenbei when a modal dialog would block. Query helpers poll with warteBis until a window,
 * dialog or button appears. The static fields must initialise in order, because BASIS is needed by
 * the Organiser, and the Organiser's port is needed by the property.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Startet den Organiser-Stellvertreter (stubs/tcm-db), das Programm auf seinem Port, und bedient
 * Fenster und Dialoge wie ein Benutzer.
 */
class Umgebung {
  /** Die Tabellen in der Reihenfolge der Tabs. */
  static final int TEL1 = 0, TEL2 = 1, TEL3 = 2, BOOKMARKS = 3, MEMO = 4, TODO = 5, TERMINE = 6,
      JAHRESTAGE = 7, SPESEN = 8;
  /**
   * The Maven property basedir makes paths work when tests run from another directory; otherwise
   * the current directory is used.
   */
  static final File BASIS = new File(System.getProperty("basedir", "."));
  static final Organiser DB = new Organiser("a");

  static {
    // The javax.comm stub reads this property in getPortIdentifiers. It must be set before the
    // program lists its ports, so the pseudo-terminal path comes first in that list.
    System.setProperty("javax.comm.ports", DB.port());
  }

  /** Eine Pseudo-Terminal-Strecke des Stellvertreters. */
  static class Organiser {
    final File dir;

    Organiser(String name) {
      // Each name gets its own directory, so several instances would not share state; "a" gives
      // target/tcm-db-a.
      dir = new File(BASIS, "target/tcm-db-" + name);
      lauf("start");
      // The shutdown hook runs the script's stop step even when a test fails or the JVM exits
      // early.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> lauf("stop")));
    }

    String port() {
      return new File(dir, "pc").getPath();
    }

    Process starte(String... args) {
      // Script output is discarded; its errors go to the test's stderr.
      List<String> cmd = new ArrayList<>(List.of("sh", new File(BASIS, "stubs/tcm-db").getPath()));
      cmd.addAll(List.of(args));
      ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .redirectError(ProcessBuilder.Redirect.INHERIT);
      pb.environment().put("TCM_DB_DIR", dir.getPath());
      try {
        return pb.start();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    void lauf(String... args) {
      try {
        // The assertion fails if the script has not exited within 20 seconds. A nonzero exit code
        // is not checked.
        assertTrue(starte(args).waitFor(20, TimeUnit.SECONDS));
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static Main starteMain() {
    // A one-element array lets the lambda hand the window back; invokeAndWait ensures it is set
    // before the return.
    Main[] m = new Main[1];
    amEdt(() -> {
      m[0] = new Main("TCM ex3501");
      m[0].setVisible(true);
    });
    return m[0];
  }

  /** Gibt den Port frei und schließt alle Fenster. */
  static void beende(Main m) {
    amEdt(() -> {
      m.getTrans().close();
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  static void amEdt(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Für Aufrufe, die in einem modalen Dialog stehen bleiben. */
  static CountDownLatch nebenbei(Runnable r) {
    CountDownLatch l = new CountDownLatch(1);
    SwingUtilities.invokeLater(() -> {
      r.run();
      l.countDown();
    });
    return l;
  }

  static void fertig(CountDownLatch l) {
    try {
      assertTrue(l.await(15, TimeUnit.SECONDS), "nicht fertig geworden");
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void warteBis(BooleanSupplier b, String was) {
    // The condition is polled every 50 ms for up to 15 seconds, about 300 tries, before the
    // assertion fails with the message.
    long ende = System.currentTimeMillis() + 15000;
    while (!b.getAsBoolean()) {
      assertTrue(System.currentTimeMillis() < ende, was);
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  static <T extends Component> List<T> alle(Container c, Class<T> k) {
    List<T> l = new ArrayList<>();
    // A JMenu keeps its items in a popup, not among its children, so its menu components are
    // searched instead.
    for (Component x : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
      if (k.isInstance(x))
        l.add(k.cast(x));
      if (x instanceof Container)
        l.addAll(alle((Container) x, k));
    }
    return l;
  }

  static boolean zeigt(Window w, String text) {
    // A dialog matches if its title equals the text exactly; any label matches if it only contains
    // the text.
    if (w instanceof Dialog && text.equals(((Dialog) w).getTitle()))
      return true;
    for (JLabel l : alle(w, JLabel.class))
      if (l.getText() != null && l.getText().contains(text))
        return true;
    return false;
  }

  /** Wartet auf einen sichtbaren Dialog, der den Text zeigt. */
  static Window fenster(String text) {
    Window[] f = new Window[1];
    warteBis(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && zeigt(w, text))
          f[0] = w;
      return f[0] != null;
    }, "kein Dialog mit " + text);
    return f[0];
  }

  static <T extends Window> T fenster(Class<T> k) {
    Window[] f = new Window[1];
    warteBis(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && k.isInstance(w))
          f[0] = w;
      return f[0] != null;
    }, "kein " + k.getName());
    return k.cast(f[0]);
  }

  static void warteZu(Window w) {
    warteBis(() -> !w.isShowing(), "Dialog bleibt offen");
  }

  /** Drückt den Knopf, sobald er frei ist. */
  static void druecke(Container c, String text) {
    AbstractButton[] b = new AbstractButton[1];
    warteBis(() -> {
      for (AbstractButton x : alle(c, AbstractButton.class))
        if (text.equals(x.getText()) && x.isEnabled() && x.isShowing())
          b[0] = x;
      return b[0] != null;
    }, "kein Knopf " + text);
    amEdt(b[0]::doClick);
  }

  /** Beantwortet einen JOptionPane-Dialog, z.B. mit JOptionPane.OK_OPTION. */
  static void antworte(Window w, int option) {
    // The first option pane in the window receives the answer; the method then waits until the
    // window is no longer showing.
    JOptionPane p = alle(w, JOptionPane.class).get(0);
    amEdt(() -> p.setValue(option));
    warteZu(w);
  }

  static JMenuItem menue(Main m, String text) {
    // Menus are searched in menu-bar order, and the first exact match wins.
    for (int i = 0; i < m.getJMenuBar().getMenuCount(); i++)
      for (JMenuItem item : alle(m.getJMenuBar().getMenu(i), JMenuItem.class))
        if (text.equals(item.getText()))
          return item;
    throw new AssertionError("kein Menüpunkt " + text);
  }

  static JTabbedPane tabs(Main m) {
    return alle(m.getContentPane(), JTabbedPane.class).get(0);
  }

  static Tabelle tabelle(Main m, int i) {
    // Each tab is expected to be a scroll pane whose view is a Tabelle; any other layout throws a
    // ClassCastException.
    return (Tabelle) ((JScrollPane) tabs(m).getComponentAt(i)).getViewport().getView();
  }

  static Tabmodel modell(Main m, int i) {
    return (Tabmodel) tabelle(m, i).getModel();
  }

  static void zeige(Main m, int i) {
    amEdt(() -> tabs(m).setSelectedIndex(i));
  }
}
