/*
 * IOException subtype whose no-argument constructor supplies a fixed read-timeout message.
 */
import java.io.IOException;

@SuppressWarnings("serial")
class TimeoutException extends IOException {

TimeoutException() {
	super("Timeout beim Lesen");
}
}
