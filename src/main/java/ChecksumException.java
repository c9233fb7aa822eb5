/**
 * Thrown when a transfer checksum check fails; the message appends the given check text.
 */
class ChecksumException extends Exception {
	ChecksumException (String prueftext) {
		super ("Wrong checksum: " + prueftext);
	}
}
