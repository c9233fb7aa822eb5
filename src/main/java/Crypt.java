import java.util.Base64;

/**
 * Kodiert den geschuetzten Teil einer Datei in druckbare Zeichen ohne Zeilenumbrueche (Base64),
 * in denen der Klartext nicht zu lesen ist. Es gibt keinen Schluessel: das Passwort steht als
 * erste Zeile in den Daten und wird von Main.checkPassword verglichen.
 */
class Crypt {
	static byte[] encode (byte[] klar) {
		return Base64.getEncoder ().encode (klar);
	}

	static byte[] decode (byte[] kodiert) {
		return Base64.getDecoder ().decode (kodiert);
	}
}
