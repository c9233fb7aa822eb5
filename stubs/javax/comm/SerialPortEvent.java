/*
 * Stand-in for the Java Communications API (javax.comm): see CommPortIdentifier.
 */
package javax.comm;

public class SerialPortEvent {
	public static final int DATA_AVAILABLE = 1;
	public static final int OUTPUT_BUFFER_EMPTY = 2;

	private final int typ;

	public int getEventType () {
		return typ;
	}

	SerialPortEvent (int typ) {
		this.typ = typ;
	}
}
