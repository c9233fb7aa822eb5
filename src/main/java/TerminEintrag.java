/*
 * Appointment entry storing day, month, year, hour and minute as separate ints plus a note text.
 * compareTo sorts chronologically with the text as tiebreak, and equalKey treats two entries at
 * the same minute as the same key. edit validates the typed values through a non-lenient Calendar
 * and repeats the dialog until the input is valid or the user gives up. The serial format uses one
 * BCD byte per field with the year split into two bytes, while load and toString use
 * space-separated numbers followed by the quoted text.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class TerminEintrag extends Eintrag {
	private int tag;
	private int monat;
	private int jahr;
	private int std;
	private int min;
	private String txt;

public int compareTo(Object o) {
	TerminEintrag t = (TerminEintrag) o;

	// Fields are compared from most to least significant, e.g. monat 3 against 4 returns -1
	// whatever the days are; only equal times fall through to the case-insensitive text.
	int erg = jahr - t.jahr;
	if (erg != 0) return erg;
	erg = monat - t.monat;
	if (erg != 0) return erg;
	erg = tag - t.tag;
	if (erg != 0) return erg;
	erg = std - t.std;
	if (erg != 0) return erg;
	erg = min - t.min;
	if (erg != 0) return erg;
	return txt.compareToIgnoreCase(t.txt);
}

boolean edit(String title) {
	JPanel panel = new JPanel();
	GridBagConstraints gbc = new GridBagConstraints();
	JTextField dateTF, monthTF, yearTF, hourTF, minTF;
	JTextArea notePA;

	panel.setLayout(new GridBagLayout());
	gbc.gridy = 0;
	gbc.gridx = 0;
	panel.add(new JLabel("Datum:"), gbc);
	gbc.gridx++;
	// Each field is backed by a NumberDocument and pre-filled zero-padded through form2 or form4.
	panel.add(dateTF = new JTextField(new NumberDocument(),
			Util.form2(tag), 2), gbc);
	gbc.gridx++;
	panel.add(new JLabel("."), gbc);
	gbc.gridx++;
	panel.add(monthTF = new JTextField(new NumberDocument(),
			Util.form2(monat), 2), gbc);
	gbc.gridx++;
	panel.add(new JLabel("."), gbc);
	gbc.gridx++;
	panel.add(yearTF = new JTextField(new NumberDocument(),
			Util.form4(jahr), 4), gbc);
	gbc.gridx++;
	panel.add(new JLabel("  Uhrzeit:"), gbc);
	gbc.gridx++;
	panel.add(hourTF = new JTextField(new NumberDocument(),
			Util.form2(std), 2), gbc);
	gbc.gridx++;
	panel.add(new JLabel(":"), gbc);
	gbc.gridx++;
	panel.add(minTF = new JTextField(new NumberDocument(),
			Util.form2(min), 2), gbc);
	gbc.gridy++;
	gbc.gridx = 0;
	panel.add(new JLabel("Notiz:"), gbc);
	gbc.gridx++;
	// gridwidth 10 lets the note area stretch under the row of date and time fields.
	gbc.gridwidth = 10;
	panel.add(new JScrollPane(notePA = new JTextArea
			(Util.intern2opt(txt), 3, 40)), gbc);
	// The same panel is shown again after an invalid date, so the typed values stay in place for
	// correction; Cancel ends the loop with false.
	while (JOptionPane.showConfirmDialog(null, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
				== JOptionPane.OK_OPTION) {
		try {
			Calendar gmc = Calendar.getInstance();

			// Non-lenient mode makes the get calls below throw IllegalArgumentException for
			// impossible values such as month 2 day 30 or hour 25, instead of rolling them over
			// into the next month or day.
			gmc.setLenient(false);
			// Calendar months count from 0, hence -1 here and +1 when reading back; an empty or
			// non-numeric field throws NumberFormatException, a subclass of
			// IllegalArgumentException, so it takes the same error path.
			gmc.set(Integer.parseInt(yearTF.getText()),
					Integer.parseInt(monthTF.getText()) - 1,
					Integer.parseInt(dateTF.getText()),
					Integer.parseInt(hourTF.getText()),
					Integer.parseInt(minTF.getText()));
			// Fields are stored only after validation succeeded, so a rejected input never changes
			// the entry.
			tag = gmc.get(Calendar.DAY_OF_MONTH);
			monat = gmc.get(Calendar.MONTH) + 1;
			jahr = gmc.get(Calendar.YEAR);
			std = gmc.get(Calendar.HOUR_OF_DAY);
			min = gmc.get(Calendar.MINUTE);
			txt = notePA.getText().trim().toLowerCase();
			setSource(PC);
			return true;
		} catch (IllegalArgumentException e) {
			// YES returns to the loop and reopens the dialog, NO abandons the edit.
			if (JOptionPane.showConfirmDialog(null, "Datum unzulässig, "
					+ "ändern?", "Fehler", JOptionPane.YES_NO_OPTION)
					== JOptionPane.NO_OPTION) {
				return false;
			}
		}
	}
	return false;
}

boolean equalKey(Eintrag e) {
	TerminEintrag t = (TerminEintrag) e;

	// The note text is not part of the key, so two appointments in the same minute match.
	return jahr == t.jahr && monat == t.monat && tag == t.tag
			&& std == t.std && min == t.min;
}

String getText() {
	return txt;
}

String getZeit() {
	return Util.form2(tag)
			+ '.' + Util.form2(monat)
			+ '.' + Util.form4(jahr)
			+ ' ' + Util.form2(std)
			+ ':' + Util.form2(min);
}

static TerminEintrag liesSeriell(SerialReader sr) throws IOException {
	// The first raw byte holds the hundreds part of the year in BCD; values 0xfe and above end the
	// list with null.
	int j = sr.liesRohSum();

	if (j >= 0xfe) return null;		// ungültiges Jahr
	// Both year bytes are BCD, e.g. 0x12 then 0x34 gives 100*12+34 = 1234; the following bytes are
	// month, day, hour and minute, the order schreibSeriell writes them.
	j = 100 * Util.h2d(j) + Util.h2d(sr.liesRohSum());
	int m = Util.h2d(sr.liesRohSum());
	int t = Util.h2d(sr.liesRohSum());
	int s = Util.h2d(sr.liesRohSum());
	int i = Util.h2d(sr.liesRohSum());
	String n = sr.liesString();
	sr.liesEintragEnde();
	return new TerminEintrag(DB, t, m, j, s, i, n);
}

static TerminEintrag load(BufferedReader br) throws IOException {
	if (!setLine(br.readLine())) return null;
	// Arguments are evaluated left to right, so the numbers are read in the order toString writes
	// them: tag, monat, jahr, std, min.
	return new TerminEintrag(PC, getNumber(), getNumber(),
			getNumber(), getNumber(), getNumber(), getQuoted());
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(' ').append(tag).append(' ').append(monat).append(' ').append(jahr);
	sb.append(' ').append(std).append(' ').append(min);
	sb.append(" \"").append(Util.intern2extern(txt)).append("\"\n");
	return sb.toString();
}

void schreibSeriell(SerialWriter sw) throws IOException {
	// Each value goes out as one BCD byte via d2h, so every field must stay within 0..99; the year
	// is therefore split into its hundreds and remainder.
	sw.schreibRohSum(Util.d2h(jahr / 100));
	sw.schreibRohSum(Util.d2h(jahr % 100));
	sw.schreibRohSum(Util.d2h(monat));
	sw.schreibRohSum(Util.d2h(tag));
	sw.schreibRohSum(Util.d2h(std));
	sw.schreibRohSum(Util.d2h(min));
	sw.schreibString(txt, true);
}

void setText(String txt) {
	this.txt = txt;
}

TerminEintrag(int source, int tag, int monat, int jahr, int std,
		int min, String txt) {
	super(source);
	this.tag = tag;
	this.monat = monat;
	this.jahr = jahr;
	this.std = std;
	this.min = min;
	this.txt = txt;
}

TerminEintrag() {
	super(PC);
	// A new entry defaults to the current local date and time to the minute, with an empty note.
	Calendar gmc = Calendar.getInstance();

	this.tag = gmc.get(Calendar.DAY_OF_MONTH);
	this.monat = gmc.get(Calendar.MONTH) + 1;
	this.jahr = gmc.get(Calendar.YEAR);
	this.std = gmc.get(Calendar.HOUR_OF_DAY);
	this.min = gmc.get(Calendar.MINUTE);
	this.txt = "";
}
}
