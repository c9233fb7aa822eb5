import java.awt.Component;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Für DateiTest in einem eigenen Prozess: wählt die genannten Einstellungen und ruft Ende; endet
 * das Programm nicht, meldet der Prozess nach 5 s den Status 3.
 */
class EndeHelfer {
  public static void main(String[] args) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      Main m = new Main("TCM ex3501");
      for (Component c : m.getJMenuBar().getMenu(2).getMenuComponents())
        if (c instanceof JMenuItem && List.of(args).contains(((JMenuItem) c).getText()))
          ((JMenuItem) c).doClick();
      m.ende();
    });
    Thread.sleep(5000);
    System.exit(3);
  }
}
