import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class BookmarkEintrag extends Eintrag {
	private String	name,
					adresse,
					txt;

	/**
	 * Orders and equates bookmarks by name alone, ignoring case. The argument must be a
	 * BookmarkEintrag, or the cast throws.
	 */
	public int compareTo (Object o) {
		return name.compareToIgnoreCase (((BookmarkEintrag)o).name);
	}

	/**
	 * Bookmark-Daten editieren.
	 * @param titel Eingabedialog-Titel
	 * @return true, wenn der Dialog mit OK beendet wurde.
	 */
	boolean edit (String titel) {
		// Text-Objekte erzeugen
		JTextArea nameT = new JTextArea (Util.intern2opt (name), 3, 50);
		JTextArea adresseT = new JTextArea (Util.intern2opt (adresse), 3, 50);
		JTextArea txtT = new JTextArea (Util.intern2opt (txt), 3, 50);
		
		// Textfelder plazieren
		JPanel panel = new JPanel ();
		GridBagConstraints c = new GridBagConstraints ();
		panel.setLayout (new GridBagLayout ());
		c.gridy = 0;
		c.gridx = 0;
		panel.add (new JLabel ("Name: "), c);
		c.gridx += 1;
		panel.add (new JScrollPane (nameT), c);
		c.gridx = 0;
		c.gridy += 1;
		panel.add (new JLabel ("Adresse: "), c);	
		c.gridx += 1;
		panel.add (new JScrollPane (adresseT), c);	
		c.gridx = 0;
		c.gridy += 1;
		panel.add (new JLabel ("Notiz: "), c);	
		c.gridx += 1;
		panel.add (new JScrollPane (txtT), c);	
		
		// Abbruch durch den Benutzer
		if( JOptionPane.showConfirmDialog (null, 
			panel, titel, 
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return false;

		// Any entry confirmed in the dialog is marked as PC-sourced, including one that was read
		// with source DB.
		setSource (PC);

		// Neue Eingabewerte speichern
		name = nameT.getText ().trim ().toLowerCase ();
		// All three fields are stored trimmed and lower-cased, so the capitalisation typed in the
		// dialog is not kept.
		adresse = adresseT.getText ().trim ().toLowerCase ();
		txt = txtT.getText ().trim ().toLowerCase ();
		return true;
	}

	String getName () {
		return name;
	}

	String getAdresse () {
		return adresse;
	}

	String getText () {
		return txt;
	}

	/**
	 * A null name marks the end of the transfer. Address and note are read only after a name has
	 * arrived.
	 */
	static BookmarkEintrag liesSeriell (SerialReader in) throws IOException {
		String name = in.liesString ();
		if( name==null )
			return null;
		String adresse = in.liesString ();
		String txt = in.liesString ();
		return new BookmarkEintrag (DB, name, adresse, txt);
	}

	/**
	 * Liest einen BookmarkEintrag aus der naechsten Textzeile.
	 * @param in Eingabestream
	 * @return Neuer BookmarkEintrag oder null, wenn keine Zeile mehr folgt
	 * @exception IOException
	 */
	static BookmarkEintrag load (BufferedReader in) throws IOException {
		// Returns null both at end of input and on a blank line, so a blank line ends loading.
		if( !setLine (in.readLine ()) )
			return null;
		// Fields are read in the order name, address, note. A line with fewer than three quoted
		// strings throws an IOException.
		String name = getQuoted ();
		String adresse = getQuoted ();
		String txt = getQuoted ();
		return new BookmarkEintrag (PC, name, adresse, txt);
	}

	public String toString () {
		// Writes the fields quoted, in the same order that load reads them back, one entry per
		// line.
		return " \"" + Util.intern2extern (name)
			+ "\" \"" + Util.intern2extern (adresse)
			+ "\" \"" + Util.intern2extern (txt) + "\"\n";
	}

	void setAdresse (String adresse) {
		this.adresse = adresse;
	}

	void setName (String name) {
		this.name = name;
	}

	void setText (String txt) {
		this.txt = txt;
	}

	void schreibSeriell (SerialWriter out) throws IOException {
		out.schreibString (name, false);
		out.schreibString (adresse, false);
		// Only the last field passes true, which closes the entry.
		out.schreibString (txt, true);
	}

	BookmarkEintrag () {
		this (PC, "", "", "");
	}

	/**
	 * Bildet einen BookmarkEintrag aus einzelnen Daten.
	 * @param src Herkunft
	 * @param name Name
	 * @param adresse Adresse
	 * @param txt Text
	 */
	BookmarkEintrag (int src, String name, String adresse, String txt) {
		super (src);
		this.name = name;
		this.adresse = adresse;
		this.txt = txt;
	}
}
