import java.io.IOException;

/**
 * Line parsing uses one shared static cursor, so only one line can be parsed at a time across all
 * entry types.
 */
abstract class Eintrag implements Comparable {
	static final int DB = 1;
	static final int PC = 2;

	/**
	 * Aktuelle Textzeile, die von getQuoted und getWord zerlegt wird.
	 */
	private static String zeile;

	private static int iquote1;

	private static int iquote2;

	private	boolean showsource;

	private	int source;

	abstract boolean edit (String title);

	abstract void schreibSeriell (SerialWriter out) throws IOException;

	boolean equalKey (Eintrag b) {
		return compareTo (b)==0;
	}

	/**
	 * Two entries are equal when compareTo returns 0, for example bookmarks whose names differ
	 * only in case.
	 */
	public boolean equals (Object b) {
		return compareTo (b)==0;
	}

	/**
	 * Returns 0 unless showsource is set, and DB (1) or PC (2) when it is.
	 */
	Object getSourceIndicator () {
		int i = 0;
		if( showsource )
			i = source;
		return new Integer (i);
	}

	/**
	 * Liefert das naechste String-Element von zeile zurueck,
	 * das in zwei Hochkommata eingeschlossen ist.
	 * @return String in zeile
	 * @exception IOException kein Element gefunden
	 */
	static String getQuoted () throws IOException {
		// The search starts after the previous closing quote, so quoted text cannot contain '"'.
		// For the line "a" "b", the first call returns a and the second returns b.
		iquote1 = zeile.indexOf ('"', iquote2+1);
		iquote2 = zeile.indexOf ('"', iquote1+1);
		if( iquote1 >= 0 && iquote2 >= 0 )
			return Util.extern2intern (zeile.substring (iquote1+1, iquote2));
		else
			throw new IOException ("Stringfehler: "+zeile);
	}

	/**
	 * Liefert das naechste String-Element von zeile zurueck.
	 * @return nicht leeres Wort
	 */
	static String getWord () throws IOException {
		// Start
		iquote1 = iquote2+1;
		// Fuehrende Leerzeichen ignorieren
		while( iquote1 < zeile.length () && zeile.charAt (iquote1)==' ' )
			iquote1++;
		// Throws when only spaces remain. Since both getWord and getQuoted advance iquote2, calls
		// to them can be mixed on one line.
		if( iquote1 >= zeile.length () )
			throw new IOException ("Wort nicht gefunden");
		iquote2  = iquote1+1;
		// Bis zum naechsten Space
		while( iquote2 < zeile.length () && zeile.charAt (iquote2)!=' ' )
			iquote2++;
		return zeile.substring (iquote1, iquote2);
	}

	static int getNumber () throws IOException {
		return Integer.parseInt (getWord ());
	}

	/**
	 * Trimmt die uebergebene Textzeile und merkt sie fuer getQuoted und
	 * getWord vor.
	 * @param e Textzeile, die gelesen wurde
	 * @return false, wenn e null oder leer ist.
	 */
	static boolean setLine (String e) {
		if( e==null )
			return false;
		String str = e.trim ();
		if( str.length ()==0 )		
			return false;
		zeile = str;
		// Starts at -1 so that the first search begins at index 0.
		iquote2 = -1;
		return true;
	}

	void setShowSource (boolean sh) {
		showsource = sh;
	}

	void setSource (int s) {
		source = s;		
	}

	Eintrag (int src) {
		source = src;			
	}
}
