/*
 * Holds one expense record (date, cost category, payment type, receipt flag, note and a ten-digit
 * amount) and moves it between a Swing edit dialog, a line of text and a raw byte stream. The
 * amount lives as digits in ziffern, with the most significant at index 9, and stellen marks the
 * last integer digit. edit fills both, getBetrag and compareTo read them, and schreibSeriell,
 * liesSeriell, toString and load carry them unchanged. Category and payment type are stored as
 * indices into the name arrays that initLists builds, and each constructor calls it first.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class SpesenEintrag
extends Eintrag {

  private int        tag;
  private int        monat;
  private int        jahr;
  /**
   * Position in kostenarten of this entry's category.
   */
  private int       kostenart;
  /**
   * Number of integer digits minus one; getBetrag puts the comma after ziffern[9 - stellen], so 0
   * means one digit before the comma.
   */
  private int        stellen;
  /**
   * Position in zahlungsarten of this entry's payment type.
   */
  private int        zahlungsart;
  /**
   * Amount digits, left-aligned: slot 9 holds the first significant digit, later digits fill
   * downwards and unused low slots stay 0.
   */
  private int[]      ziffern;
  private boolean    beleg;
  private String     txt;

  /**
   * Names shown in the combo boxes; stored indices refer to these positions, so reordering them
   * changes the meaning of saved records.
   */
  private String[]   kostenarten;
  private String[]   zahlungsarten;

  /**
   * Orders by date, category, amount, payment type, receipt and note. Digits are left-aligned, so
   * comparing stellen first and then digits from slot 9 down gives numeric order: 9,5 (stellen 0)
   * sorts before 12 (stellen 1).
   */
  public int compareTo (Object obj) {
    int     erg;

    SpesenEintrag sp = (SpesenEintrag)obj;
    if ((erg = jahr - sp.jahr) != 0) return erg;
    if ((erg = monat - sp.monat) != 0) return erg;
    if ((erg = tag - sp.tag) != 0) return erg;
    if ((erg = kostenart - sp.kostenart) != 0) return erg;
    if ((erg = stellen - sp.stellen) != 0) return erg;
    for (int i = 9; i >= 0; i--)
      if ((erg = ziffern[i] - sp.ziffern[i]) != 0) return erg;
    if ((erg = zahlungsart - sp.zahlungsart) != 0) return erg;
    // Entries without a receipt sort before those with one.
    if (beleg != sp.beleg) return (beleg ? 1 : -1);
    return txt.compareToIgnoreCase(sp.txt);
  }

  /**
   * Shows the entry in a modal OK/Cancel dialog and returns true only after valid input has been
   * written back. Cancel, closing the dialog or declining the retry returns false and leaves every
   * field as it was.
   */
  boolean edit (String title) {
    JPanel                 panel;
    GridBagConstraints     cons;
    JTextField             tfTag, tfMon, tfJahr, tfBetr;
    JComboBox              cbKostenart, cbZahlungsart;
    JCheckBox              chkBeleg;
    JTextArea              taText;
    int                    answ;
    String                 tmp;
    int                    komma, i, p;
    int[]                  lziffern;
    boolean                fuehrnull;

    panel = new JPanel();
    cons = new GridBagConstraints();
    tfTag = new JTextField
      (new NumberDocument(), Util.form2(tag), 2);
    tfMon = new JTextField
      (new NumberDocument(), Util.form2(monat), 2);
    tfJahr = new JTextField
      (new NumberDocument(), Util.form4(jahr), 4);
    tfBetr = new JTextField (new DecimalDocument(), getBetrag(), 10);
    cbKostenart = new JComboBox(kostenarten);
    cbZahlungsart = new JComboBox(zahlungsarten);
    chkBeleg = new JCheckBox ("Beleg", beleg);
    taText = new JTextArea (Util.intern2opt(txt), 3, 40);
    cbKostenart.setSelectedIndex(kostenart);
    cbZahlungsart.setSelectedIndex(zahlungsart);
    chkBeleg.setSelected(beleg);

    panel.setLayout(new GridBagLayout());

    // Row 0 holds the day, month and year fields separated by dots, then "Art:" in column 6 and
    // the category box in column 7.
    cons.anchor = cons.WEST;
    cons.gridy = 0;
    cons.gridx = 0;
    panel.add(new JLabel("Datum:"), cons);
    ++cons.gridx;
    panel.add(tfTag, cons);
    ++cons.gridx;
    panel.add(new JLabel("."), cons);
    ++cons.gridx;
    panel.add(tfMon, cons);
    ++cons.gridx;
    panel.add(new JLabel("."), cons);
    ++cons.gridx;
    panel.add(tfJahr, cons);
    ++cons.gridx;
    cons.anchor = cons.EAST;
    panel.add(new JLabel("Art: "), cons);
    ++cons.gridx;
    cons.anchor = cons.WEST;
    panel.add(cbKostenart, cons);

    // Row 1: the amount field spans columns 1 to 5, so the payment label lands in column 6 under
    // "Art:".
    ++cons.gridy;
    cons.gridx = 0;
    panel.add(new JLabel("Betrag: "), cons);
    ++cons.gridx;
    cons.gridwidth = 5;
    panel.add(tfBetr, cons);
    cons.gridx += cons.gridwidth;
    cons.gridwidth = 1;
    cons.anchor = cons.EAST;
    panel.add(new JLabel("Zahlungsart: "), cons);
    ++cons.gridx;
    cons.anchor = cons.WEST;
    panel.add(cbZahlungsart, cons);
    ++cons.gridx;
    cons.anchor = cons.EAST;
    panel.add(chkBeleg, cons);

    // Row 2: the note area spans columns 1 to 8, the full width of the rows above.
    ++cons.gridy;
    cons.gridx = 0;
    cons.anchor = cons.WEST;
    panel.add(new JLabel("Notiz: "), cons);
    ++cons.gridx;
    cons.gridwidth = 8;
    panel.add(taText, cons);

    // Loops only to re-show the same panel, with the user's input still in it, after a rejected
    // date.
    for (;;) {
      answ = JOptionPane.showConfirmDialog (null, panel,
                                            title,
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE);
      if (answ == JOptionPane.OK_OPTION) {
        tmp = tfBetr.getText();
        // Trace for 12,50: 1 goes to slot 9 and 2 to slot 8, the comma sets komma to 9 - 8 = 1,
        // then 5 and 0 go to slots 7 and 6.
        komma = -1;
        fuehrnull = true;
        lziffern = new int[10];
        p = 10;
        // Ziffern von rechts einsortieren, führende Nullen überspringen
        for (i = 0; i < tmp.length(); i++) {
          char c = tmp.charAt(i);
          if (fuehrnull && c == '0') continue;
          fuehrnull = false;
          if (c == ',' || c == '.') {
            // A comma before any digit means a zero integer part: slot 9 stays 0 and stellen
            // becomes 0, so ,5 reads as 0,5.
            if (p == 10) {
              --p;
              komma = 0;
            } else {
              komma = 9 - p;
            }
          } else {
            lziffern[--p] = c - '0';
          }
          // Stops after ten digits; anything further in the field is dropped.
          if (p > 0) continue;
          break;
        }
        // Without a comma, the last digit read is the last integer digit: 12 leaves p at 8 and
        // gives stellen 1. A field holding nothing or only zeros leaves p at 10 and gives -1, so
        // getBetrag then prints ten zeros with no comma.
        if (komma < 0) komma = 9 - p;

        try {
          int ljahr, lmonat, ltag;

          // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException.
          // An empty or malformed date field therefore reaches the same catch as an
          // IllegalArgumentException from Util.checkTag.
          ljahr = Integer.parseInt(tfJahr.getText());
          lmonat = Integer.parseInt(tfMon.getText());
          ltag = Integer.parseInt(tfTag.getText());
          Util.checkTag(ltag, lmonat);
          // Nothing is changed until every parse and check has passed, so a failure leaves the
          // entry untouched.
          setSource(PC);
          tag = ltag;
          monat = lmonat;
          jahr = ljahr;
          stellen = komma;
          ziffern = lziffern;
          kostenart = cbKostenart.getSelectedIndex();
          zahlungsart = cbZahlungsart.getSelectedIndex();
          beleg = chkBeleg.isSelected();
          // The note is stored trimmed and lower-cased; the dialog shows it through
          // Util.intern2opt.
          txt = taText.getText().trim().toLowerCase();
          return true;
        }
        catch (IllegalArgumentException ex) {
          answ = JOptionPane.showConfirmDialog
            (null, "Datum unzulässig, ändern?", "Fehler",
             JOptionPane.YES_NO_OPTION);
          // Only No gives up; Yes, or closing this question, re-shows the edit dialog.
          if (answ == JOptionPane.NO_OPTION) return false;
          continue;
        }
      }
      break;
    }

    return false;
  }

  /**
   * The key is date plus category, ignoring amount and note; Tabmodel.dubletten uses it to compare
   * neighbours after sorting.
   */
  boolean equalKey (Eintrag eintr) {
    SpesenEintrag   sp = (SpesenEintrag)eintr;

    return sp.tag == tag && sp.monat == monat && sp.jahr == jahr
        && sp.kostenart == kostenart;
  }

  String getArt () { return kostenarten[kostenart]; }

  Boolean getBeleg () { return new Boolean(beleg); }

  /**
   * Prints all ten digits with the comma after slot 9 - stellen: stellen 1 with digits 1, 2, 5
   * gives 12,50000000, and a new entry gives 0,000000000.
   */
  String getBetrag () {
    StringBuffer        buf = new StringBuffer();

    for (int i = 9; i >= 0; i--) {
      buf.append((char)('0' + ziffern[i]));
      if (i == 9-stellen) buf.append(',');
    }
    return buf.toString();
  }

  String getText () { return txt; }

  String getZahlungsart () { return zahlungsarten[zahlungsart]; }

  String getZeit () {
    StringBuffer        buf = new StringBuffer();

    buf.append(Util.form2(tag));
    buf.append('.');
    buf.append(Util.form2(monat));
    buf.append('.');
    buf.append(Util.form4(jahr));
    return buf.toString();
  }

  /**
   * Reads one record in the byte layout that schreibSeriell writes. A first byte of 0xfe or 0xff
   * returns null, which callers treat as the end of the list.
   */
  static SpesenEintrag liesSeriell (SerialReader rdr) throws IOException {
    int                    r;
    int                    jahrL, tag, mon, kostart, stellen, zahlart;
    int[]                  b;
    int                    i;
    int                    last;
    boolean                beleg;
    String                 text;

    r = rdr.liesRohSum();
    if (r >= 0xfe) return null;
    // The year spans two bytes: the first, already read into r, gives the hundreds and the second
    // the rest.
    jahrL = Util.h2d(rdr.liesRohSum());
    jahrL += 100 * Util.h2d(r);
    mon = Util.h2d(rdr.liesRohSum());
    tag = Util.h2d(rdr.liesRohSum());
    kostart = rdr.liesRohSum();
    // Only the high nibble holds stellen, matching the stellen << 4 written by schreibSeriell.
    stellen = rdr.liesRohSum() >> 4;
    b = new int[10];
    i = 0;
    // Each of the five bytes carries two digits, high nibble first, so ziffern comes back in the
    // order it was written.
    for (int j = 0; j < 5; j++) {
      last = rdr.liesRohSum();
      b[i++] = last >> 4;
      b[i++] = last & 0xf;
    }
    zahlart = rdr.liesRohSum();
    // Only bit 0 counts: schreibSeriell writes 'Y' (0x59, odd) or 'N' (0x4E, even).
    beleg = (rdr.liesRohSum() & 0x1) != 0;
    // Skips the separator byte, which schreibSeriell writes as 0xff.
    rdr.liesRohSum();
    text = rdr.liesString();
    return new SpesenEintrag (DB, tag, mon, jahrL, kostart, b,
                           stellen, zahlart, beleg, text);
  }

  /**
   * Parses one line in the format toString writes, reading tokens after setLine has taken the
   * line. Returns null when setLine returns false, which ends the caller's loop.
   */
  static SpesenEintrag load (BufferedReader rdr) throws IOException {

    if (!setLine(rdr.readLine())) return null;

    int                tag = getNumber();
    int                mon = getNumber();
    int                jahr = getNumber();
    int                kostart = getNumber();
    int                stellen = getNumber();
    String             btmp = getWord();
    String             text;
    boolean            beleg;
    int[]              b;
    int                i;
    int                zahlart;

    b = new int[10];
    // The ten-character amount word lists ziffern from slot 0 to slot 9, the reverse of the order
    // getBetrag prints.
    for (i = 0; i < 10; i++) {
      b[i] = btmp.charAt(i) - '0';
    }
    zahlart = getNumber();
    btmp = getWord();
    beleg = btmp.equals("true");
    text = getQuoted();

    return new SpesenEintrag (PC, tag, mon, jahr, kostart,
                              b, stellen, zahlart, beleg, text);
  }

  /**
   * Writes one line that load reads back. For example, 12,50 on 5.3.2024, category 0, payment 0,
   * no receipt gives 5 3 2024 0 1 0000000521 0 false followed by the quoted note.
   */
  public String toString () {
    StringBuffer        buf = new StringBuffer();
    int                 i;

    buf.append(' ');
    buf.append(tag);
    buf.append(' ');
    buf.append(monat);
    buf.append(' ');
    buf.append(jahr);
    buf.append(' ');
    buf.append(kostenart);
    buf.append(' ');
    buf.append(stellen);
    buf.append(' ');
    for (i = 0; i < 10; i++)
      buf.append(ziffern[i]);
    buf.append(' ');
    buf.append(zahlungsart);
    buf.append(' ');
    buf.append(beleg);
    buf.append(" \"");
    buf.append(Util.intern2extern(txt));
    buf.append("\"\n");
    return buf.toString();
  }

  /**
   * Writes, in order: the year's hundreds, the year within the century, month, day, category,
   * stellen in the high nibble, five digit bytes, payment type, receipt flag, a 0xff separator and
   * the note.
   */
  void schreibSeriell (SerialWriter wrt) throws IOException {
    int                    jahr1 = jahr / 100;
    int                    jahr2 = jahr % 100;

    wrt.schreibRohSum(Util.d2h(jahr1));
    wrt.schreibRohSum(Util.d2h(jahr2));
    wrt.schreibRohSum(Util.d2h(monat));
    wrt.schreibRohSum(Util.d2h(tag));
    wrt.schreibRohSum(kostenart);
    wrt.schreibRohSum(stellen << 4);
    for (int i = 0; i < 10; i += 2)
      wrt.schreibRohSum((ziffern[i] << 4) & 0xf0 | ziffern[i+1] & 0xf);
    wrt.schreibRohSum(zahlungsart);
    wrt.schreibRohSum(beleg ? 'Y' : 'N');
    wrt.schreibRohSum(0xff);
    wrt.schreibString(txt, true);
  }

  private final void initLists () {
    kostenarten = new String[]
    { "Essen",
      "Hotel",
      "Auto",
      "Telefon",
      "Fahrten",
      "Trinkgeld",
      "Diverse",
      "Sonstige"
    };
    zahlungsarten = new String[]
    { "Bar",
      "Scheck",
      "Karte",
      "Andere"
    };
  }

  /**
   * Keeps the given digit array itself, without copying; liesSeriell passes DB as quelle and load
   * passes PC.
   */
  SpesenEintrag (int quelle,
                 int tag,
                 int monat,
                 int jahr,
                 int kostenart,
                 int[] ziffern,
                 int stellen,
                 int zahlart,
                 boolean beleg,
                 String txt) {
    super(quelle);
    initLists();
    this.tag = tag;
    this.monat = monat;
    this.jahr = jahr;
    this.kostenart = kostenart;
    this.ziffern = ziffern;
    this.stellen = stellen;
    this.zahlungsart = zahlart;
    this.beleg = beleg;
    this.txt = txt;
  }

  /**
   * Starts a new entry dated today with a zero amount, category and payment type at index 0 and no
   * receipt; Calendar months count from 0, hence the + 1.
   */
  SpesenEintrag () {
    super(PC);
    initLists();
    Calendar    cal = Calendar.getInstance();

    this.tag = cal.get(Calendar.DAY_OF_MONTH);
    this.monat = cal.get(Calendar.MONTH) + 1;
    this.jahr = cal.get(Calendar.YEAR);
    ziffern = new int[10];
    txt = "";
  }
}
