/*
 * Table model for one of the three phone tabs: index counts 1 to 3 and typ is index minus 1, which
 * picks the tab name. Column 0 shows the source indicator; columns 1 to 8 show a TelefonEintrag
 * component through Util.intern2tab.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Telefon
extends Tabmodel {

  /**
   * Static, so all three phone tabs share one clipboard and can paste each other's deletions.
   */
  private static List             clipboard = new ArrayList();
  private int                     index;

  /**
   * Every column reports String.
   */
  public Class getColumnClass (int col) {
    return String.class;
  }

  public Object getValueAt (int row, int col) {
    TelefonEintrag        eintr = (TelefonEintrag)getEintrag(row);
    Object                obj;

    if (col == 0) {
      obj = eintr.getSourceIndicator();
    } else {
      obj = Util.intern2tab(eintr.getKomponente(col - 1));
    }
    return obj;
  }

  public void setValueAt (Object o, int row, int col) {}

  List getClipboard () { return clipboard; }

  Eintrag neuerEintrag () { return new TelefonEintrag(); }

  int getIndex () { return index; }

  void liesSeriell (SerialReader rdr) throws IOException {
    Eintrag        eintr = null;

    // Adds entries until TelefonEintrag returns null at the end of the list.
    while ((eintr = TelefonEintrag.liesSeriell(rdr)) != null)
      addEintrag(eintr);
  }

  void load (BufferedReader rdr) throws IOException {
    Eintrag        eintr = null;

    while ((eintr = TelefonEintrag.load(rdr)) != null)
      addEintrag(eintr);
  }

  void setIndex (int n) {
    index = n;
    setTyp(index - 1);
  }

  Telefon (int index) {
    super(index - 1, new String[] {
      srcCol,
      "Name",
      "Firma",
      "Tel 1",
      "Tel 2",
      "Tel 3",
      "e-mail",
      "Adresse",
      "Notiz"
    });
    this.index = index;
  }

}
