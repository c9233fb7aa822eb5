import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

class CryptWriter {
	private PrintWriter w;
	private PrintWriter byteW;
	private ByteArrayOutputStream byteout;

	/**
	 * Liefert einen Writer, dessen Daten beim Schliessen verschluesselt
	 * werden. Das Passwort wird als erste Zeile geschrieben.
	 */
	PrintWriter getWriter (String p) {
		// Plaintext is collected in memory, and nothing reaches w before close. close needs a
		// prior call to this method.
		byteout = new ByteArrayOutputStream ();
		byteW = new PrintWriter (new OutputStreamWriter (byteout));
		// Password auf einer einzelnen Zeile plaetzieren
		byteW.write (p);
		byteW.write ('\n');
		return byteW;
	}

	void close () {
		byteW.flush ();
		// Alles verschluesseln
		byte[] b = Crypt.encode (byteout.toByteArray ());
		int vlen = b.length;
		// Ergebnis in Zeilen zu je 80 Zeichen schreiben
		for( int idx = 0; idx < vlen; idx += 80 ) {
			// For example, 170 encoded bytes are written as lines of 80, 80 and 10 characters.
			int blen = vlen-idx < 80 ? vlen-idx : 80;
			for( int bi = 0; bi < blen; bi++ )
				w.print ((char)b[idx+bi]);
			w.println ();
		}
	}

	CryptWriter (PrintWriter w) {
		this.w = w;
	}
}
