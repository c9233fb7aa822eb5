/**
 * Static helpers for text and number formats. A character table indexed by device code converts
 * device codes to internal characters, and the static block inverts it into intern2dbArray and
 * builds intern2tabArray for table cells, both folding upper case onto the same entry. Other
 * helpers convert between two-digit decimals and BCD bytes, zero-pad numbers, swap newline and '|'
 * for one-line text output, and apply the case mode held in darstellung to shown text.
 */
class Util {
	/**
	 * Index is the device code and value the internal character; both reverse tables are derived
	 * from this order.
	 */
	private static final char db2internArray[] = "\n !#$\u00f7\u00d7'()*+,-./0123456789:\\?=??@abcdefghijklmnopqrstuvwxyz_\u00a3\u00a5".toCharArray();
	private static final char intern2tabArray[] = new char[Character.MAX_VALUE + 1];
	/**
	 * Sized for every char value, so any character can index these tables directly.
	 */
	private static final char intern2dbArray[] = new char[Character.MAX_VALUE + 1];
	private static char LF_TAB = '\u21b2';

	static final int KLEIN = 0;
	static final int GROSS = 1;
	static final int GROSSKLEIN = 2;

	private static int darstellung = GROSSKLEIN;

static void checkTag(int tag, int monat) throws IllegalArgumentException {
	// February allows 29 regardless of year; a month outside 1..12 or a day beyond its maximum,
	// e.g. tag 31 with monat 4, throws.
	int maxTag = 31;

	if (monat < 1 || monat > 12) {
		throw new IllegalArgumentException();
	} else if (monat == 2) {
		maxTag = 29;
	} else if (monat == 4 || monat == 6 || monat == 9 || monat == 11) {
		maxTag = 30;
	}
	if (tag < 1 || tag > maxTag) {
		throw new IllegalArgumentException();
	}
}

static int d2h(int i) {
	// Packs 0..99 into two BCD nibbles, e.g. 42 becomes 0x42; h2d reverses this.
	return ((i / 10) << 4) | (i % 10);
}

static char db2intern(int i) {
	// Codes past the end of the table read as a space.
	return i < db2internArray.length ? db2internArray[i] : ' ';
}

static int h2d(int i) {
	return ((i >> 4) * 10) + (i & 0xf);
}

static String form2(int i) {
	return i < 10 ? "0" + i
			: String.valueOf(i);
}

static String form4(int i) {
	// Pads to four digits, e.g. 7 gives "0007".
	return (i < 10 ? "000"
			: i < 100 ? "00" : i < 1000 ? "0" : "")
			+ i;
}

static String form2h2d(int i) {
	return form2(h2d(i));
}

static int getDarstellung() {
	return darstellung;
}

static String hex2(int i) {
	return (i < 0x10 ? "0x0" : "0x")
			+ Integer.toHexString(i);
}

/**
 * Characters without a table entry give 0x1f.
 */
static int intern2db(char c) {
	return intern2dbArray[c];
}

static String intern2extern(String s) {
	return s.replace('\n', '|');
}

static String intern2opt(String s) {
	// GROSS falls through into GROSSKLEIN, where capitalizing word starts of upper-case text
	// changes nothing more; GROSSKLEIN capitalizes each character following a non-identifier
	// character, e.g. "abc def" gives "Abc Def"; KLEIN returns s unchanged.
	switch (darstellung) {
	case GROSS:
		s = s.toUpperCase();
	case GROSSKLEIN:
		StringBuffer sb = new StringBuffer(s);
		boolean wortbeginn = true;
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (!Character.isJavaIdentifierPart(c)) {
				wortbeginn = true;
			} else if (wortbeginn) {
				sb.setCharAt(i, Character.toUpperCase(c));
				wortbeginn = false;
			}
		}
		s = sb.toString();
	}
	return s;
}

/**
 * Characters not in the table become '?', and newline becomes LF_TAB so the text fits one cell.
 */
static String intern2tab(String s) {
	StringBuffer sb = new StringBuffer(s);
	for (int i = 0; i < sb.length(); i++) {
		sb.setCharAt(i, intern2tabArray[sb.charAt(i)]);
	}
	return intern2opt(sb.toString());
}

static String extern2intern(String s) {
	return s.replace('|', '\n');
}

static void setDarstellung(int darst) {
	darstellung = darst;
}

static {
	for (int i = 0; i < intern2tabArray.length; i++) {
		intern2tabArray[i] = '?';
		intern2dbArray[i] = '\u001f';
	}
	for (int i = 0; i < db2internArray.length; i++) {
		char c = db2internArray[i];
		// Both cases of a table character map to the same device code; if a character occurs twice
		// in the table, the later index wins.
		intern2dbArray[c] = (char) i;
		intern2dbArray[Character.toUpperCase(c)] = (char) i;
		intern2tabArray[Character.toUpperCase(c)] = c;
		intern2tabArray[c] = c;
	}
	// Set after the loop so a newline shows as LF_TAB rather than as its table entry.
	intern2tabArray['\n'] = LF_TAB;
}
}
