import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Für DateiTest in einem eigenen Prozess: wählt die genannten Einstellungen und ruft Ende; eine
 * Meldung dabei gibt er aus und bestätigt sie. Endet das Programm nicht, meldet der Prozess nach
 * 5 s den Status 3.
 */
class EndeHelfer {
  public static void main(String[] args) throws Exception {
    SwingUtilities.invokeLater(() -> {
      Main m = new Main("TCM ex3501");
      for (Component c : m.getJMenuBar().getMenu(2).getMenuComponents())
        if (c instanceof JMenuItem && List.of(args).contains(((JMenuItem) c).getText()))
          ((JMenuItem) c).doClick();
      m.ende();
    });
    for (int i = 0; i < 50; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof JDialog
            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane p) {
          System.out.println(p.getMessage());
          SwingUtilities.invokeAndWait(() -> p.setValue(JOptionPane.OK_OPTION));
        }
    }
    System.exit(3);
  }
}
