/**
 * Exception with a fixed wrong-password message; the constructor takes no arguments.
 */
class CryptException extends Exception {
	CryptException () {
		super ("Falsches Passwort");
	}
}
