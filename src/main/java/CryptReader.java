import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class CryptReader {
	private byte[] bytes;
	private String readPasswd;

	/**
	 * Liefert einen Reader auf die entschluesselten Daten.
	 * Die erste Zeile wird als Passwort gelesen.
	 * @return Reader auf die restlichen Daten
	 */
	BufferedReader getReader () throws IOException, CryptException {
		// The first decrypted line is the stored password. getPassword returns null until this
		// method has run.
		BufferedReader r = new BufferedReader (new InputStreamReader (new ByteArrayInputStream (bytes)));
		readPasswd = r.readLine ();
		return r;
	}

	/**
	 * Liefert das in den Daten gespeicherte Passwort.
	 * @return Passwort aus der ersten Zeile
	 */
	String getPassword () {
		return readPasswd;
	}

	/**
	 * Lines are joined without line breaks because CryptWriter splits one encoded byte sequence
	 * into 80-character lines.
	 */
	CryptReader (BufferedReader r) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream ();		
		String l;
		while ((l = r.readLine ()) != null)
			out.write (l.getBytes ());
		bytes = Crypt.decode (out.toByteArray ());
	}
}
