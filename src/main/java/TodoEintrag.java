/*
 * To-do entry with a priority digit and a note text. The priority travels as the first character
 * of the stored string: schreibSeriell and toString prefix it, and the (source, txt) constructor
 * splits it off again for liesSeriell and load. compareTo orders by priority, then by text
 * ignoring case.
 */
import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TodoEintrag extends Eintrag {
	private int prio;		// 1..9
	private String txt;

public int compareTo(Object o) {
	TodoEintrag t = (TodoEintrag) o;

	// Lower priority numbers sort first, e.g. 2 against 5 gives -3.
	int erg = prio - t.prio;
	return erg != 0 ? erg : txt.compareToIgnoreCase(t.txt);
}

boolean edit(String title) {
	JPanel panel = new JPanel();
	JPanel panel1 = new JPanel();

	panel1.add(new JLabel("Priorität: "));
	JRadioButton tfa[] = new JRadioButton[9];
	ButtonGroup bg = new ButtonGroup();
	// The ButtonGroup allows at most one selected button; the one whose number equals prio starts
	// selected.
	for (int i = 0; i < 9; i++) {
		tfa[i] = new JRadioButton(String.valueOf(i + 1));
		bg.add(tfa[i]);
		panel1.add(tfa[i]);
		if (i + 1 == prio) {
			tfa[i].setSelected(true);
		}
	}
	JTextArea jta = new JTextArea(Util.intern2opt(txt), 4, 50);
	panel.setLayout(new BorderLayout());
	panel.add(panel1, BorderLayout.NORTH);
	panel.add(new JScrollPane(jta));
	if (JOptionPane.showConfirmDialog(null, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
				!= JOptionPane.OK_OPTION) {
		return false;
	}
	setSource(PC);
	txt = jta.getText().trim().toLowerCase();
	// If no button is selected, prio keeps its old value.
	for (int i = 0; i < 9; i++) {
		if (tfa[i].isSelected()) {
			prio = i + 1;
			break;
		}
	}
	return true;
}

int getPrio() {
	return prio;
}

String getText() {
	return txt;
}

static TodoEintrag liesSeriell(SerialReader sr) throws IOException {
	String txt = sr.liesString();
	if (txt == null) return null;
	return new TodoEintrag(DB, txt);
}

static TodoEintrag load(BufferedReader br) throws IOException {
	if (!setLine(br.readLine())) return null;
	return new TodoEintrag(PC, getQuoted());
}

public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append(" \"").append(prio).append(Util.intern2extern(txt))
			.append("\"\n");
	return sb.toString();
}

void setText(String txt) {
	this.txt = txt;
}

void schreibSeriell(SerialWriter sw) throws IOException {
	sw.schreibString(prio + txt, true);
}

TodoEintrag() {
	super(PC);
	prio = 1;
	txt = "";
}

TodoEintrag(int source, String txt) {
	super(source);
	// The first character must be a digit, e.g. "3abc" gives prio 3 and text "abc"; an empty
	// string makes charAt throw.
	prio = txt.charAt(0) - '0';
	this.txt = txt.substring(1);
}
}
