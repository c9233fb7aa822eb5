/*
 * Limits a Swing file chooser to folders and names ending in the shared suffix (.e35 by default),
 * which setSuffix replaces unless given null.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter für TCM-Dateinamendialog
 *
 */
class TCMFilter extends FileFilter {

  public boolean accept (File f) {
    return f.isDirectory() || f.getName().endsWith(suffix);
  }

  public String getDescription () {
    return "TCM-EX3501-Dateien (*" + suffix + ')';
  }

  static void setSuffix (String suf) {
    if (suf != null) suffix = suf;
  }

  static String        suffix = ".e35";
}
