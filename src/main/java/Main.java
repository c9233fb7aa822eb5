/*
 * Main window of a desktop editor for nine tables of entries, each kept twice: once as a normal
 * model and once as a protected one. The field tabmodels points at whichever set is shown, and
 * setSecret swaps it and rebinds every Tabelle. loadFile and saveFile move the data to and from a
 * text file in which a leading digit selects a table, '+' starts plain protected tables and '-'
 * starts an encrypted protected block. Transfers to and from the device over a serial port run
 * through SerialReader, Reading, Writing and ComTrans, using the port chosen in the settings menu.
 * Window size, recent files, last directory, port and display mode are kept in ex3501.props, which
 * is loaded in the constructor and written only by ende.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.comm.CommPortIdentifier;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as its own listener for the display-mode and help items, and for tab changes, which keep
 * the insert items in step with the selected table.
 */
class Main extends JFrame implements ActionListener, ChangeListener {
  private static final String VERSION = "1.1";
  /**
   * When true, setupOptionenMenu adds the Debug-Modus check item.
   */
  private static boolean mitDebug = true;
  /**
   * Length of the recent-files list, which is also the count of the property keys file0 to file4.
   */
  private static int NFILES = 5;
  /**
   * Indexes into the model and table arrays, in the same order in which the constructor creates
   * the models.
   */
  private static final int TEL1 = 0;
  private static final int TEL2 = 1;
  private static final int TEL3 = 2;
  private static final int BOOKMARKS = 3;
  private static final int MEMO = 4;
  private static final int TODO = 5;
  private static final int TERMINE = 6;
  private static final int JAHRESTAGE = 7;
  private static final int SPESEN = 8;
  /**
   * Action commands shared by menu items, buttons and listeners; each handler checks which of
   * these strings an event carries.
   */
  static final String DEL = "del";
  static final String DELALL = "dlal";
  static final String EDIT = "edit";
  static final String INS = "ins";
  static final String NEW = "new";
  static final String FILE = "file";
  static final String GEHEIM = "ghm";
  static final String PASS = "pass";
  static final String READ = "read";
  static final String READALL = "rdal";
  static final String WRITEALL = "wral";
  static final String WRITESEL = "wrsel";
  static final String SAVE = "save";
  static final String SAVEAS = "savas";
  static final String EXIT = "exit";
  static final String KLEIN = "kl";
  static final String GROSS = "gr";
  static final String GROSSKLEIN = "grkl";
  static final String HELP = "help";
  static final String[] TYPNAMES = { "Telefon", "Bookmarks",
	    "Memo", "Todo", "Termine", "Jahrestage", "Spesen" };
  
  private Color bgcolor;
  private JMenu bearbeitenMenu;
  private JMenu dateiMenu;
  private BearbeitenItemListener bearbeitenItemListener;
  /**
   * Always the same array object as either normTabmodels or passTabmodels, never a copy.
   */
  private Tabmodel[] tabmodels;
  private Tabmodel[] normTabmodels;
  private Tabmodel[] passTabmodels;
  /**
   * One Tabelle per index, shared by both model sets; setSecret only changes which model each one
   * shows.
   */
  private Tabelle[] tabellen;
  private String[] tabnamen;
  private Container content;
  private JButton pcdbButton;
  private JButton dbpcButton;
  private JButton dbpc2Button;
  private JButton loeschenButton;
  private JButton openButton;
  private JButton speichernButton;
  private JTabbedPane tabPane;
  private JToolBar toolbar;
  private JPanel mainPanel;
  private JPanel readingPanel;
  private JPanel bottomPanel;
  private JLabel dateiLabel;
  private JLabel schutzLabel;
  private JMenuBar menuBar;
  private JMenu transferMenu;
  private JMenuItem speichernItem;
  private JMenuItem einfuegenItem;
  private JMenuItem popEinfuegenItem;
  private JMenuItem scrollEinfItem;
  private JCheckBoxMenuItem geheimItem;
  private JPopupMenu mousePopup;
  private JPopupMenu scrollPopup;
  private JToggleButton lockButton;
  private DateiItemListener dateiItemListener;
  private TransferItemListener transferItemListener;
  private ScrollMouseListener scrollMouseListener;
  private ImageIcon lockIcon;
  private ImageIcon unlockIcon;
  private ImageIcon passwdIcon;
  private PrintStream errout;
  private SerialReader reader;
  private Reading reading;
  private Writing writing;
  private CommPortIdentifier port;
  private File theFile;
  private ComTrans trans;
  private Properties props;
  private File propfile;
  /**
   * Kept in step with the enabled state of the save item and save button through setDirty.
   */
  private boolean dirty;
  private boolean secret;
  private String imgdir;
  /**
   * Password last entered or chosen. A nonempty value makes saveFile encrypt the protected tables.
   */
  private String password;
  /**
   * Password found in the encrypted block of the loaded file, or the one set by newPassword;
   * checkPassword compares password against it.
   */
  private String readPassword;
  private boolean verbose;
  private final String geschützt = "Geschützte Einträge";
  private final String ungeschützt = "Ungeschützte Einträge";
  /**
   * Recent file paths, most recent first; the first null ends the list.
   */
  private String[] files = new String[NFILES];

  /**
   * Behandelt Actions für Grossschrift/GroßKl./Kleinschrift und Hilfe.
   */
  public void actionPerformed(ActionEvent event) {
    // getActionCommand hands back the very constant object passed to setActionCommand, which is
    // what lets the identity checks below match it.
    String cmd = ((AbstractButton) event.getSource()).getActionCommand();
    
    if (cmd == KLEIN) {
      // The display modes are the values stored under "darstellung" and preselected in
      // setupOptionenMenu.
      Util.setDarstellung(Util.KLEIN);
      // Only the table in the selected tab is repainted.
      getTabelle().repaint();
    } else if (cmd == GROSS) {
      Util.setDarstellung(Util.GROSS);
      getTabelle().repaint();
    } else if (cmd == GROSSKLEIN) {
      Util.setDarstellung(Util.GROSSKLEIN);
      getTabelle().repaint();
    } else if (cmd == HELP) {
      // GridLayout with zero rows and one column stacks the labels in a single column, one per
      // row.
      JPanel ifo = new JPanel();
      ifo.setLayout(new GridLayout(0, 1));
      ifo.add(new JLabel("ex3501 Version " + VERSION));
      ifo.add(new JLabel("Java-Version: "
          + System.getProperty("java.version")));
      ifo.add(new JLabel("Autor: Max Mustermann"));
      ifo.add(new JLabel("autor@mail.example"));
      ifo.add(new JLabel("http://www.home.example/autor"));
      JOptionPane.showMessageDialog(this, ifo, "Information",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Entfernt Items für die letzten Dateinamen
   */
  private final void removeFileItems() {
    // Only items whose command is FILE are removed, which are the recent-file entries added by
    // makeFileItems; fixed items and separators stay.
    Component[] comp = dateiMenu.getMenuComponents();

    for (int i = 0; i < comp.length; i++) {
      if (comp[i] instanceof AbstractButton) {
        if (((AbstractButton) comp[i]).getActionCommand().equals(FILE))
          dateiMenu.remove(comp[i]);
      }
    }
  }

  /**
   * Appends one item per recent path until the first null. The FILE command marks these items so
   * removeFileItems can find them again.
   */
  private final void makeFileItems() {
    for (int i = 0; i < NFILES; i++)
      if (files[i] == null)
        break;
      else {
        JMenuItem item = new JMenuItem(files[i]);
        item.setActionCommand(FILE);
        item.addActionListener(dateiItemListener);
        dateiMenu.add(item);
      }
  }

  /**
   * Aktiviert bzw. deaktiviert die Einfügen-Items je nach Clipboard der
   * aktuellen Tabelle.
   */
  void clipboardChanged() {
    // The three insert items are enabled only when the clipboard of the selected tab's model holds
    // at least one entry; the model comes from whichever set is shown.
    boolean b = false;

    if (tabmodels[tabPane.getSelectedIndex()].getClipboard().size() > 0)
      b = true;

    einfuegenItem.setEnabled(b);
    popEinfuegenItem.setEnabled(b);
    scrollEinfItem.setEnabled(b);
    getViewport().revalidate();
  }

  /**
   * Merges an incoming model into the shown set at the index its getTyp returns, which must be 0
   * to 8, and first selects that tab so the user sees where the data went.
   */
  void einmischen(Tabmodel tm) {
    int idx = tm.getTyp();

    tabPane.setSelectedIndex(idx);
    tabmodels[idx].merge(tm);
  }

  /**
   * The field is filled in with the current password. Only OK replaces password; Cancel leaves it
   * unchanged and returns false.
   */
  boolean askPassword(String text) {
    JPanel p = new JPanel();
    JPasswordField passwdField = new JPasswordField((password != null)
        ? password : "", 8);

    p.add(new JLabel(text));
    p.add(passwdField);

    int ch = JOptionPane.showConfirmDialog(this, p, "Passwort eingeben",
        JOptionPane.OK_CANCEL_OPTION);

    if (ch == JOptionPane.OK_OPTION)
      password = new String(passwdField.getPassword());

    return ch == JOptionPane.OK_OPTION;
  }

  private final JMenuItem bearbeitenItem(String text, int mnemonic,
      String action) {
    JMenuItem item = new JMenuItem(text);
    item.setMnemonic(mnemonic);
    item.setActionCommand(action);
    item.addActionListener(bearbeitenItemListener);
    bearbeitenMenu.add(item);
    return item;
  }

  /**
   * Returns true at once when no file password is known or the current one matches. Otherwise it
   * keeps asking: a wrong entry shows an error and asks again, and Cancel returns false.
   */
  boolean checkPassword() {
    while (readPassword != null) {
      if (password == null || !password.equals(readPassword)) {
        if (!askPassword("Passwort: "))
          return false;

        // password is non-null here, because askPassword returned true only after setting it.
        if (password.equals(readPassword)) break;

        JOptionPane.showMessageDialog(this, "Falsches Passwort", "Fehler",
            JOptionPane.ERROR_MESSAGE);
      } else break;
    }

    return true;
  }

  /**
   * Creates a Datei menu item handled by dateiItemListener and returns it so callers can keep a
   * reference or set an accelerator.
   */
  private final JMenuItem dateiItem(String text, int mnemonic, String action) {
    JMenuItem item = new JMenuItem(text);
    item.setMnemonic(mnemonic);
    item.setActionCommand(action);
    item.addActionListener(dateiItemListener);
    dateiMenu.add(item);
    return item;
  }

  /**
   * Cancel, or a cancelled or failed save, keeps the window open. Window size, recent files and
   * display mode go into the properties file only here.
   */
  void ende() {
    // No discards the changes and carries on to the exit below; Yes carries on only if saveFile
    // reports APPROVE_OPTION.
    if (dirty) {
      int ch = JOptionPane.showConfirmDialog(this, "Änderungen speichern?",
          "bitte bestätigen", JOptionPane.YES_NO_CANCEL_OPTION);

      if (ch == JOptionPane.CANCEL_OPTION)
        return;
      else if (ch == JOptionPane.YES_OPTION
          && saveFile(false) != JFileChooser.APPROVE_OPTION)
        return;
    }

    try {
      Dimension d = getSize();
      props.setProperty("width", String.valueOf(d.width));
      props.setProperty("height", String.valueOf(d.height));

      // Writes keys file0, file1 and so on, up to the first empty slot in the list.
      for (int i = 0; i < NFILES; i++)
        if (files[i] == null)
          break;
        else
          props.setProperty(FILE + i, files[i]);

      props.setProperty("darstellung", String.valueOf(Util.getDarstellung()));

      // Every property, including port and dir set elsewhere, reaches the disk only through this
      // store.
      OutputStream out = new FileOutputStream(propfile);
      props.store(out, "EX3501");
      out.close();

      if (verbose) {
        // Closes the debug log that the Debug-Modus item opened as System.err.
        errout.close();
      }
    } catch (IOException exc) {
      JOptionPane.showMessageDialog(this, "Fehler: " + exc.getMessage());
    }

    // Reached even after a failed properties write, once the error has been shown.
    System.exit(0);
  }

  JPopupMenu getMousePopup() {
    return mousePopup;
  }

  JPopupMenu getScrollPopup() {
    return scrollPopup;
  }

  /**
   * The view of the selected tab's viewport, so the result follows the tab selection.
   */
  Tabelle getTabelle() {
    return (Tabelle) getViewport().getView();
  }

  ComTrans getTrans() {
    return trans;
  }

  SerialReader getReader() {
    return reader;
  }

  Reading getReading() {
    return reading;
  }

  /**
   * Every tab holds the JScrollPane created in the constructor, which is what makes this cast
   * hold.
   */
  JViewport getViewport() {
    return ((JScrollPane) tabPane.getSelectedComponent()).getViewport();
  }

  Writing getWriting() {
    return writing;
  }

  boolean isSecret() {
    return secret;
  }

  boolean isVerbose() {
    return verbose;
  }

  /**
   * Empties both model sets for all nine indexes and clears the normal models' clipboards, then
   * marks the data as unchanged and updates the insert items.
   */
  void loescheAlleTabellen() {
    for (int i = 0; i < 9; i++) {
      normTabmodels[i].loescheBrutal();
      normTabmodels[i].clearClipboard();
      passTabmodels[i].loescheBrutal();
      tabellen[i].revalidate();
      tabellen[i].repaint();
      setDirty(false);
    }

    clipboardChanged();
  }

  /**
   * The chooser opens when auswahl is true or no file is set; otherwise the current file is read
   * again. A chosen file becomes the current file and the most recent entry, and its directory is
   * stored as dir.
   */
  void loadFile(boolean auswahl) {
    if (auswahl || theFile == null) {
      JFileChooser fc = new JFileChooser(props.getProperty("dir"));
      fc.setFileFilter(new TCMFilter());

      int ret = fc.showOpenDialog(this);

      if (ret != JFileChooser.APPROVE_OPTION)
        return;

      File f = fc.getSelectedFile();
      setDirty(true);
      setFile(f);
      props.setProperty("dir", fc.getCurrentDirectory().getPath());
    }

    // state is 0 for normal tables, 1 after a '+' line and 2 after a '-' line, where the rest of
    // the stream is encrypted.
    String l;
    int state = 0;
    // Tables that come before any marker go into the normal set.
    tabmodels = normTabmodels;
    BufferedReader input = null;

    try {
      input = new BufferedReader(new FileReader(theFile));

      while ((l = input.readLine()) != null) {
        // The first character of a line selects what follows: '-' starts the encrypted block, '+'
        // switches to the protected set, and a digit gives the table index.
        char ch = l.charAt(0);

        if (ch == '-') {
          state = 2;
          break;
        } else if (ch == '+') {
          tabmodels = passTabmodels;
          state = 1;
          continue;
        }

        int idx = ch - '0';

        if (idx < 0 || idx > 8)
          throw new IOException("Falscher Typ: " + ch);

        // The model reads its own rows from the same reader, so the next line this loop sees comes
        // after that table.
        tabmodels[idx].load(input);
        tabmodels[idx].sortiere();
      }

      if (state == 2) {
        // The rest of the stream goes to CryptReader, which supplies a reader for the decrypted
        // text and the password stored in the file.
        CryptReader cReader = new CryptReader(input);
        input = cReader.getReader();
        readPassword = cReader.getPassword();

        // On Cancel the protected tables stay unloaded, while the normal tables read above are
        // kept.
        if (checkPassword()) {
          tabmodels = passTabmodels;

          while ((l = input.readLine()) != null) {
            if (l.length() > 0) {
              char ch = l.charAt(0);
              int idx = ch - '0';

              if (idx < 0 || idx > 8)
                throw new IOException("Falscher Typ: " + ch);

              // Inside the encrypted block every table goes into the protected set, and empty
              // lines are skipped.
              tabmodels[idx].load(input);
              tabmodels[idx].sortiere();
            }
          }
        }
      }

      input.close();
    } catch (Exception e) {
      // Any failure shows its message; whatever was loaded before the failure stays in the models.
      if (verbose)
        e.printStackTrace();

      JOptionPane.showMessageDialog(this, e.toString());
      try {
        if (input != null)
          input.close();
      } catch (IOException x) {
      }
    }

    // neue Daten anzeigen
    if (secret)
      tabmodels = passTabmodels;
    else
      tabmodels = normTabmodels;

    // Loading may have left tabmodels pointing at the protected set, so it is reset above to the
    // set that secret selects before every table is redrawn.
    for (int i = 0; i < 9; i++) {
      tabellen[i].revalidate();
      tabellen[i].repaint();
    }

    repaint();
  }

  /**
   * Builds an item for the table's right-click popup. It shares bearbeitenItemListener with the
   * Bearbeiten menu, so both run the same commands.
   */
  private final JMenuItem popItem(String text, int mnemonic, String action) {
    JMenuItem item = new JMenuItem(text);
    item.setActionCommand(action);
    item.addActionListener(bearbeitenItemListener);
    mousePopup.add(item);
    return item;
  }

  public static void main(String[] args) {
    (new Main("TCM ex3501")).setVisible(true);
  }

  /**
   * The dialog repeats until both fields match or the user cancels. Example: "abc" and "abd" show
   * the red mismatch text and ask again. A match sets both password fields and marks the data
   * dirty, so the next save uses the new password.
   */
  boolean newPassword() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    JPasswordField pw1 = new JPasswordField("", 8);
    JPasswordField pw2 = new JPasswordField("", 8);
    JLabel lab = new JLabel();
    // Grid layout: row 0 holds the first prompt and field, row 1 the repeat prompt and field, row
    // 2 the error label spanning both columns.
    panel.add(new JLabel("Passwort eingeben:    "), c);
    c.gridx = 1;
    panel.add(pw1);
    c.gridx = 0;
    c.gridy = 1;
    panel.add(new JLabel("Passwort wiederholen: "), c);
    c.gridx = 1;
    panel.add(pw2, c);
    lab.setForeground(Color.red);
    c.gridx = 0;
    c.gridwidth = 2;
    c.gridy = 2;
    panel.add(lab, c);

    while (JOptionPane.showConfirmDialog(this, panel, "Passwort",
        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      String p1 = new String(pw1.getPassword());
      String p2 = new String(pw2.getPassword());

      if (p1.equals(p2)) {
        readPassword = p1;
        password = p1;
        setDirty(true);
        return true;
      }

      lab.setText("Keine Übereinstimmung!");
    }

    return false;
  }

  /**
   * Die MicroControllerBox leeren (ganz oder eine Tabelle)
   */
  void readTCM(boolean all) {
    // The data is marked dirty before the transfer starts. The reader thread is started before the
    // progress dialog is shown; an exception is printed only in verbose mode.
    setDirty(true);

    try {
      reader = new SerialReader(this, all);
      reading = new Reading("Lesen von DB", this);
      (new Thread(reader)).start();
      reading.setVisible(true);
    } catch (Exception e) {
      if (verbose)
        e.printStackTrace();
    }
  }

  /**
   * Moves f to the front of the list. Example: [a, b, c] with b gives max 1, and the shift gives
   * [b, a, c]. A new d gives max 4, and shifting slots 4 down to 1 gives [d, a, b, c, null]; with
   * five entries the oldest one drops out.
   */
  void rememberFile(String f) {
    removeFileItems();

    int max = NFILES - 1;
    int i;

    for (i = 0; i < NFILES; i++) {
      if (files[i] == null)
        break;
      if (files[i].equals(f)) {
        max = i;
        break;
      }
    }

    for (i = max; i > 0; i--)
      files[i] = files[i - 1];

    files[0] = f;

    makeFileItems();
    dateiMenu.revalidate();

    // Daten in den Properties werden erst beim Beenden gesichert
  }

  /**
   * Used when one model's rows change without a switch between sets.
   */
  void repaintTabelle(int idx) {
    tabellen[idx].revalidate();
    tabellen[idx].repaint();
  }

  /**
   * Returns the chooser or confirm result. A completed save returns APPROVE_OPTION and a failed
   * one ERROR_OPTION, which leaves the data marked as changed. The overwrite question is asked
   * only for "Sichern unter", not for a plain save.
   */
  int saveFile(boolean select) {
    // Starts as APPROVE_OPTION, so a plain save of an existing file that succeeds returns it
    // unchanged.
    int resp = JFileChooser.APPROVE_OPTION;

    if (select || theFile == null) {
      JFileChooser fc = new JFileChooser(props.getProperty("dir"));
      fc.setFileFilter(new TCMFilter());
      resp = fc.showSaveDialog(this);

      if (resp != JFileChooser.APPROVE_OPTION)
        return resp;

      File f = fc.getSelectedFile();

      // Only names without any dot get the filter's suffix, so "liste" gets it but "liste.alt"
      // stays as entered.
      if (f.getName().indexOf('.') < 0) // Name ohne Endung: Suffix anhängen
        f = new File(f.getParent(), f.getName() + TCMFilter.suffix);

      // Sets the new current file, which is also entered in the recent list before anything is
      // written.
      setFile(f);

      props.setProperty("dir", fc.getCurrentDirectory().getPath());
    }

    // select is false on a first save that opened the chooser, so that path skips this question
    // too.
    if (select && theFile.exists()) {
      resp = JOptionPane.showConfirmDialog(this,
          "Datei existiert, überschreiben?", "bitte bestätigen",
          JOptionPane.YES_NO_CANCEL_OPTION);

      // No or Cancel is handed back as is, so ende treats the save as not done and keeps the
      // window open.
      if (resp != JOptionPane.YES_OPTION)
        return resp;
    }

    // The protected section is written only when some protected table has at least one entry.
    int state = 0;

    for (int i = 0; i < 9; i++) {
      if (passTabmodels[i].getEintragZahl() > 0) {
        state = 1;
        break;
      }
    }

    try {
      // The normal tables come first, each written as its string form, the text that loadFile
      // reads back.
      PrintWriter output = new PrintWriter(new FileOutputStream(theFile));

      for (int i = 0; i < 9; i++)
        output.println(normTabmodels[i]);

      if (state == 1) {
        // A nonempty password writes '-' and encrypts the protected tables; a null or empty one
        // writes '+' and plain text.
        if (password != null && password.length() > 0) {
          output.println('-');
          CryptWriter cWriter = new CryptWriter(output);
          PrintWriter cOutput = cWriter.getWriter(password);

          for (int i = 0; i < 9; i++)
            cOutput.println(passTabmodels[i]);

          // The encrypting writer is closed before output itself is closed.
          cWriter.close();
        } else {
          output.println('+');

          for (int i = 0; i < 9; i++)
            output.println(passTabmodels[i]);
        }
      }

      output.close();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this,
          "Fehler: " + e.getMessage());
      return JFileChooser.ERROR_OPTION;
    }

    // The file goes to the recent list and the dirty flag is cleared only after a successful
    // write; a failure returned earlier.
    rememberFile(theFile.getPath());
    setDirty(false);
    return resp;
  }

  /**
   * The field is assigned inside the call, so dirty and the save item always get the same value.
   */
  void setDirty(boolean b) {
    speichernItem.setEnabled(dirty = b);
    speichernButton.setEnabled(b);
  }

  /**
   * Updates the file label and the recent list before the field, so callers must pass a non-null
   * file.
   */
  void setFile(File f) {
    String theName = f.getPath();
    dateiLabel.setText(theName);
    rememberFile(theName);
    theFile = f;
  }

  /**
   * Updates the lock button and the menu check box together, so either control leaves both showing
   * the same state.
   */
  void setLock(boolean b) {
    setSecret(b);
    String s = (b) ? "Geschützte Tabellen anzeigen"
            : "Ungeschützte Tabellen anzeigen";

    lockButton.setToolTipText(s);
    lockButton.setSelected(b);
    geheimItem.setToolTipText(s);
    geheimItem.setSelected(b);
  }

  /**
   * Wählt den seriellen Port mit dem angegebenen Namen
   */
  private final void setPort(String name) {
    // Only the identifier is kept. An open connection is closed and dropped; PortItemListener
    // builds the new ComTrans for the new port. In the constructor trans is still null here and is
    // created from port at the very end.
    Enumeration ports = CommPortIdentifier.getPortIdentifiers();

    // Looks through every port identifier; if no name matches, port and trans stay unchanged.
    while (ports.hasMoreElements()) {
      CommPortIdentifier cpi = (CommPortIdentifier) ports.nextElement();

      if (cpi.getName().equals(name)) {
        if (trans != null) {
          trans.close();
          trans = null;
        }

        port = cpi;
      }
    }
  }

  /**
   * Schaltet zwischen Geheimtabellen und normalen Tabellen um.
   */
  void setSecret(boolean b) {
    // Returns early when the state does not change, so the tables are not rebound for nothing.
    if (b == secret)
      return;

    if (b)
      tabmodels = passTabmodels;
    else
      tabmodels = normTabmodels;

    secret = b;

    for (int i = 0; i < 9; i++) {
      // After the model is swapped, the source-column renderer and the column widths below are set
      // again for the new model.
      tabellen[i].setModel(tabmodels[i]);
      tabellen[i].getTableHeader().getColumnModel().getColumn(0)
          .setCellRenderer(Tabelle.sourceRenderer);
    }

    setzeSpaltenbreiten();
    // The bottom panel shows the password icon while the protected set is shown.
    schutzLabel.setIcon((secret) ? passwdIcon : null);
  }

  /**
   * The same commands appear in the menu and in the table popup. Both insert items start disabled
   * until clipboardChanged finds something to paste.
   */
  private final void setupBearbeitenMenu() {
    bearbeitenMenu = new JMenu("Bearbeiten");
    menuBar.add(bearbeitenMenu);
    bearbeitenMenu.setMnemonic(KeyEvent.VK_B);

    bearbeitenItem("Ändern", KeyEvent.VK_D, EDIT);
    bearbeitenItem("Neu", KeyEvent.VK_N, NEW);
    bearbeitenItem("Löschen", KeyEvent.VK_L, DEL);
    einfuegenItem = bearbeitenItem("Einfügen", KeyEvent.VK_E, INS);
    einfuegenItem.setEnabled(false);

    bearbeitenMenu.addSeparator();

    bearbeitenItem("Tabelle löschen", KeyEvent.VK_A, DELALL);

    // Popup-Menu über der Tabelle
    popItem("Ändern", KeyEvent.VK_D, EDIT);
    popItem("Neu", KeyEvent.VK_N, NEW);
    popItem("Löschen", KeyEvent.VK_L, DEL);
    popEinfuegenItem = popItem("Einfügen", KeyEvent.VK_E, INS);
    popEinfuegenItem.setEnabled(false);
  }

  /**
   * Needs props loaded, imgdir set and bearbeitenItemListener created, because the delete button
   * uses that listener. It also creates the open and save buttons that the constructor later puts
   * in the toolbar.
   */
  private final void setupDateiMenu() {
    dateiMenu = new JMenu("Datei");
    menuBar.add(dateiMenu);
    dateiMenu.setMnemonic(KeyEvent.VK_D);
    dateiItemListener = new DateiItemListener(this);

    dateiItem("Öffnen", KeyEvent.VK_F, READ);
    openButton = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "open.gif")));
    openButton.setContentAreaFilled(false);
    openButton.setActionCommand(READ);
    openButton.setToolTipText("Datei öffnen");
    openButton.addActionListener(dateiItemListener);

    speichernItem = dateiItem("Sichern", KeyEvent.VK_S, SAVE);
    speichernItem.setEnabled(false);
    speichernButton = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "save.gif")));
    speichernButton.setContentAreaFilled(false);
    speichernButton.setActionCommand(SAVE);
    speichernButton.setToolTipText("Sichern");
    speichernButton.addActionListener(dateiItemListener);
    speichernButton.setEnabled(false);

    loeschenButton = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "loeschen.gif")));
    loeschenButton.setContentAreaFilled(false);
    loeschenButton.setToolTipText("Tabelle löschen");
    loeschenButton.setActionCommand(DELALL);
    loeschenButton.addActionListener(bearbeitenItemListener);

    dateiItem("Sichern unter...", KeyEvent.VK_S, SAVEAS);
    // Alt+X runs the exit command from anywhere in the window.
    dateiItem("Ende", KeyEvent.VK_E, EXIT).setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_X, ActionEvent.ALT_MASK));

    dateiMenu.addSeparator();

    dateiItem("Passwort setzen/ändern", KeyEvent.VK_P, PASS);
    dateiItem("Alle Tabellen löschen", KeyEvent.VK_L, DELALL);

    // letzte geöffnete Dateien
    int i;

    // Reads file0, file1 and so on until the first missing key, so a gap ends the list.
    for (i = 0; i < NFILES; i++) {
      String fn = props.getProperty(FILE + i);

      if (fn == null)
        break;

      files[i] = fn;
    }

    // The separator and items are added only when at least one recent file was found.
    if (i > 0) {
      dateiMenu.addSeparator();
      makeFileItems();
    }
  }

  private final void setupHilfeMenu() {
    JMenu hlfMenu = new JMenu("Hilfe");
    menuBar.add(hlfMenu);
    hlfMenu.setMnemonic(KeyEvent.VK_H);

    JMenuItem ifoItem = new JMenuItem("Über TCM ex3501");
    hlfMenu.add(ifoItem);
    ifoItem.setActionCommand(HELP);
    ifoItem.addActionListener(this);
  }

  /**
   * The serial-port radio items must be the first entries of this menu, because the lookup below
   * reads them by position 0 to portNr - 1.
   */
  private final void setupOptionenMenu() {
    JMenu optionenMenu = new JMenu("Einstellungen");
    menuBar.add(optionenMenu);
    optionenMenu.setMnemonic(KeyEvent.VK_E);

    // Radio-Items für seriellen Port anlegen
    Enumeration ports = CommPortIdentifier.getPortIdentifiers();
    ButtonGroup portGroup = new ButtonGroup();
    int portNr = 0;

    while (ports.hasMoreElements()) {
      CommPortIdentifier cpi = (CommPortIdentifier) ports.nextElement();

      // Only serial ports are offered; other port types are skipped.
      if (cpi.getPortType() != CommPortIdentifier.PORT_SERIAL) continue;

      JRadioButtonMenuItem pItem = new JRadioButtonMenuItem(cpi.getName());
      pItem.setBackground(Color.white);
      pItem.addActionListener(new PortItemListener());
      optionenMenu.add(pItem);
      portGroup.add(pItem);
      portNr++;
    }

    String lastPort = props.getProperty("port");
    JRadioButtonMenuItem selItem = null; // vorselektieren

    if (lastPort != null) {
      for (int i = 0; i < portNr; i++) {
        JRadioButtonMenuItem rb = (JRadioButtonMenuItem) optionenMenu
            .getMenuComponent(i);

        if (rb.getText().equals(lastPort)) {
          selItem = rb;
          break;
        }
      }
    }

    // With no saved port, or one no longer present, the first port item is chosen.
    if (selItem == null) {
      selItem = (JRadioButtonMenuItem) optionenMenu.getMenuComponent(0);

      if (selItem == null) {
        JOptionPane.showMessageDialog(this, "Kein serieller Port gefunden",
            "Fehler", JOptionPane.ERROR_MESSAGE);
        System.exit(1);
      }
    }

    selItem.setSelected(true);

    // In the constructor trans is still null at this point, so only port is set.
    setPort(selItem.getText());

    optionenMenu.addSeparator();

    geheimItem = new JCheckBoxMenuItem("Geheimtabellen anzeigen");
    geheimItem.setMnemonic(KeyEvent.VK_G);
    geheimItem.setActionCommand(GEHEIM);
    geheimItem.addActionListener(dateiItemListener);
    geheimItem.setBackground(Color.white);
    optionenMenu.add(geheimItem);

    // Schriftdarstellung
    optionenMenu.addSeparator();

    String sDarstel = props.getProperty("darstellung");
    // GROSSKLEIN is the default when no display mode has been saved.
    int darstel = Util.GROSSKLEIN;

    if (sDarstel != null) {
      darstel = Integer.parseInt(sDarstel);
    }

    Util.setDarstellung(darstel);

    ButtonGroup darstellungGroup = new ButtonGroup();
    JRadioButtonMenuItem mi = new JRadioButtonMenuItem("kleinschrift");
    mi.setActionCommand(KLEIN);
    mi.setBackground(Color.white);
    optionenMenu.add(mi);
    mi.addActionListener(this);
    mi.setSelected(darstel == Util.KLEIN);
    darstellungGroup.add(mi);

    mi = new JRadioButtonMenuItem("GROSSSCHRIFT");
    mi.setActionCommand(GROSS);
    mi.setBackground(Color.white);
    mi.addActionListener(this);
    optionenMenu.add(mi);
    mi.setSelected(darstel == Util.GROSS);
    darstellungGroup.add(mi);

    mi = new JRadioButtonMenuItem("Großer Anfangsbuchstabe");
    mi.setActionCommand(GROSSKLEIN);
    mi.setBackground(Color.white);
    mi.addActionListener(this);
    optionenMenu.add(mi);
    mi.setSelected(darstel == Util.GROSSKLEIN);
    darstellungGroup.add(mi);

		if (mitDebug) {
			optionenMenu.addSeparator();

			final JCheckBoxMenuItem debugItem = new JCheckBoxMenuItem(
					"Debug-Modus");
			debugItem.setBackground(Color.white);
			debugItem.addActionListener(new ActionListener() {
				public final void actionPerformed(ActionEvent event) {
					// The same value goes into the field and into the connection, and it switches
					// verbose output on or off together.
					trans.setVerbose(verbose = debugItem.getState());

					// The log file opens only on the first activation, and System.err stays
					// redirected after debug is switched off. If the file cannot be opened,
					// verbose is reset to false.
					if (verbose && errout == null) {
						try {
							errout = new PrintStream(new FileOutputStream(
									"ex3501.errout"));
							System.setErr(errout);
						} catch (IOException e) {
							verbose = false;
						}
					}
				}
			});
			optionenMenu.add(debugItem);
		}
  }

  /**
   * Popup for the empty area of a viewport, where only new and insert make sense.
   */
  private final void setupScrollPopup() {
    JMenuItem item = new JMenuItem("Neu");
    item.setActionCommand(NEW);
    item.addActionListener(bearbeitenItemListener);
    scrollPopup.add(item);

    scrollEinfItem = new JMenuItem("Einfügen");
    scrollEinfItem.setActionCommand(INS);
    scrollEinfItem.addActionListener(bearbeitenItemListener);
    scrollEinfItem.setEnabled(false);
    scrollPopup.add(scrollEinfItem);
  }

  /**
   * READ fetches one table and READALL keeps fetching; WRITEALL sends the whole table and WRITESEL
   * only the selected rows.
   */
  private final void setupTransferMenu() {
    transferMenu = new JMenu("Transfer");
    menuBar.add(transferMenu);
    transferMenu.setMnemonic(KeyEvent.VK_T);

    JMenuItem item;
    item = new JMenuItem("DB -> PC");
    item.setActionCommand(READ);
    item.setMnemonic(KeyEvent.VK_D);
    item.addActionListener(transferItemListener);
    transferMenu.add(item);

    item = new JMenuItem("DB -> PC (fortlaufend)");
    item.setMnemonic(KeyEvent.VK_B);
    item.setActionCommand(READALL);
    item.addActionListener(transferItemListener);
    transferMenu.add(item);

    transferMenu.addSeparator();

    item = new JMenuItem("Tabelle PC -> DB");
    item.setMnemonic(KeyEvent.VK_T);
    item.setActionCommand(WRITEALL);
    item.addActionListener(transferItemListener);
    transferMenu.add(item);

    item = new JMenuItem("Selektion PC -> DB");
    item.setMnemonic(KeyEvent.VK_S);
    item.setActionCommand(WRITESEL);
    item.addActionListener(transferItemListener);
    transferMenu.add(item);
  }

  /**
   * Defaults are 680 by 480. A value that does not parse ends the try block: a bad height also
   * leaves the width at 680, even if the width is valid.
   */
  private final void setupWindow() {
    String sHeight = props.getProperty("height");
    String sWidth = props.getProperty("width");
    int h = 480;
    int w = 680;

    try {
      if (sHeight != null)
        h = Integer.parseInt(sHeight);
      if (sWidth != null)
        w = Integer.parseInt(sWidth);
    } catch (NumberFormatException e) {
    }

    setBounds(10, 10, w, h);
    // Closing the window runs ende, which saves the settings and may ask about unsaved changes.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        ende();
      }
    });

  }

  /**
   * Widths come from sample strings, such as "99.99.9999 99:99" for the Termine time column. Every
   * table gets a narrow source column.
   */
  void setzeSpaltenbreiten() {
    for (int i = 0; i < 9; i++)
      tabellen[i].setColWidth(Tabmodel.srcCol, "   ");

    tabellen[Main.TODO].setColWidth("Prio", "Prio");
    tabellen[Main.JAHRESTAGE].setColWidth("Tag", "99.99");
    tabellen[Main.SPESEN].setColWidth("Datum", "99.99.9999");
    tabellen[Main.SPESEN].setColWidth("Beleg", "Beleg");
    tabellen[Main.TERMINE].setColWidth("Zeit", "99.99.9999 99:99");
  }

  /**
   * A tab change points the insert items at the newly selected table's clipboard.
   */
  public void stateChanged(ChangeEvent event) {
    clipboardChanged();
  }

  /**
   * In MCB schreiben (alle bzw. nur selektierte Tabelle)
   * 
   * @param all
   *          true: alle schreiben, false: nur selektierte
   */
  void writeTCM(boolean all) {
    // all is passed on to Writing; an exception is printed only in verbose mode.
    try {
      writing = new Writing(this, all);
      writing.setVisible(true);
    } catch (Exception e) {
      if (verbose)
        e.printStackTrace();
    }
  }

  /**
   * The order matters: properties are loaded before the window and menus read them, listeners
   * exist before the menus use them, the Datei menu creates the buttons the toolbar adds, and the
   * options menu picks the port that the final ComTrans needs.
   */
  Main(String title) {
    super(title);
    bgcolor = new Color(0xfff777);

    UIDefaults ui = UIManager.getDefaults();
    ui.put("MenuBar.background", Color.white);
    ui.put("Menu.background", Color.white);
    ui.put("MenuItem.background", Color.white);
    ui.put("TabbedPane.selectHighlight", new Color(0xc2f9f2));

    // init properties
    props = new Properties();
    propfile = new File("ex3501.props");

    // A missing or unreadable file leaves props empty, so every setting falls back to its default.
    if (propfile.isFile())
      try {
        FileInputStream pIn = new FileInputStream(propfile);
        props.load(pIn);
        pIn.close();
      } catch (IOException e) {
      }

    // getProperty gives null when no suffix is configured.
    TCMFilter.setSuffix(props.getProperty("suffix"));

    setupWindow();
    content = getContentPane();
    mainPanel = new JPanel();
    content.add(mainPanel);
    mainPanel.setBackground(Color.white);
    content.setBackground(Color.white);
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(tabPane = new JTabbedPane());
    tabPane.setBackground(bgcolor);
    // Tab changes call stateChanged, which updates the insert items.
    tabPane.addChangeListener(this); // Clipboard state

    // Images
    imgdir = "img/";
    lockIcon = new ImageIcon(getClass().getResource(imgdir + "lock.gif"));
    unlockIcon = new ImageIcon(getClass().getResource(imgdir + "unlock.gif"));

    // BottomPanel für LockIcon und Filename
    bottomPanel = new JPanel();
    ((FlowLayout) bottomPanel.getLayout()).setAlignment(FlowLayout.LEFT);

    passwdIcon = new ImageIcon(getClass().getResource(
        imgdir + "password.png"));
    bottomPanel.add(schutzLabel = new JLabel());
    bottomPanel.add(dateiLabel = new JLabel());
    content.add(bottomPanel, BorderLayout.SOUTH);

    bearbeitenItemListener = new BearbeitenItemListener(this);
    transferItemListener = new TransferItemListener(this);
    scrollMouseListener = new ScrollMouseListener(this);

    // MenuBar
    menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    setupDateiMenu();

    mousePopup = new JPopupMenu();
    scrollPopup = new JPopupMenu();

    setupBearbeitenMenu(); // Items im Menu und Popup,
    // Einfügen(en) deaktiviert

    setupScrollPopup();

    // der Rest nur im Popup
    JMenuItem pcDbItem = new JMenuItem("PC -> DB");
    pcDbItem.setActionCommand(WRITESEL);
    pcDbItem.addActionListener(transferItemListener);
    mousePopup.add(pcDbItem);

    setupOptionenMenu();
    setupTransferMenu();
    setupHilfeMenu();

    // Toolbar
    toolbar = new JToolBar();
    toolbar.setBackground(Color.white);
    toolbar.setFloatable(false);
    lockButton = new JToggleButton(unlockIcon);
    lockButton.setContentAreaFilled(false);
    lockButton.setSelectedIcon(lockIcon);
    lockButton.setActionCommand(Main.GEHEIM);
    lockButton.setToolTipText("Geheimtabellen zeigen");
    lockButton.addActionListener(dateiItemListener);
    toolbar.add(lockButton);

    toolbar.addSeparator();

    toolbar.add(openButton);
    toolbar.add(speichernButton);
    toolbar.add(loeschenButton);

    toolbar.addSeparator();

    pcdbButton = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "pcdb.gif")));
    pcdbButton.setContentAreaFilled(false);
    toolbar.add(pcdbButton);
    pcdbButton.setToolTipText("Tabelle vom PC zur DB übertragen");
    pcdbButton.setActionCommand(WRITEALL);
    pcdbButton.addActionListener(transferItemListener);
    dbpcButton = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "dbpc.gif")));
    dbpcButton.setContentAreaFilled(false);
    toolbar.add(dbpcButton);
    dbpcButton.setToolTipText("von DB zum PC übertragen");
    dbpcButton.setActionCommand(READ);
    dbpcButton.addActionListener(transferItemListener);
    dbpc2Button = new JButton(new ImageIcon(getClass().getResource(
        imgdir + "dbpc2.gif")));
    dbpc2Button.setContentAreaFilled(false);
    toolbar.add(dbpc2Button);
    dbpc2Button.setToolTipText("fortlaufend von DB zum PC übertragen");
    dbpc2Button.setActionCommand(Main.READALL);
    dbpc2Button.addActionListener(transferItemListener);
    content.add(toolbar, BorderLayout.NORTH);

    // das Tabellenmodell (Daten)
    tabmodels = normTabmodels = new Tabmodel[] { new Telefon(1),
      new Telefon(2), new Telefon(3), new Bookmarks(), new Memo(),
      new Todo(), new Termine(), new Jahrestage(), new Spesen() };
    // Separate instances keep protected entries from ever sharing a model with normal ones.
    passTabmodels = new Tabmodel[] { new Telefon(1), new Telefon(2),
      new Telefon(3), new Bookmarks(), new Memo(), new Todo(),
      new Termine(), new Jahrestage(), new Spesen() };

    // Tabellen - Darstellung
    tabellen = new Tabelle[normTabmodels.length];

    // Every table starts on the normal model, matching the initial value of secret, which is
    // false.
    for (int i = 0; i < normTabmodels.length; i++) {
      tabellen[i] = new Tabelle(this, normTabmodels[i]);
      JScrollPane sp = new JScrollPane(tabellen[i]);
      sp.getViewport().setBackground(Color.white);
      // Clicks on the viewport outside the rows go to scrollMouseListener.
      sp.getViewport().addMouseListener(scrollMouseListener);
      tabPane.add(Tabmodel.getName(i), sp);
    }

    setzeSpaltenbreiten();

    // Created last, once setupOptionenMenu has set port.
    trans = new ComTrans(this, port, 600);
  }

  /**
   * Switching ports replaces the connection, carries the current verbose setting over, and saves
   * the port name under "port".
   */
  class PortItemListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      String item = event.getActionCommand();
      // setPort closes the old connection and sets it to null before the new one is made.
      setPort(item);
      (trans = new ComTrans(Main.this, port, 600)).setVerbose(verbose);
      props.setProperty("port", item);
    }
  }
}
