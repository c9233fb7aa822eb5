/*
 * Stand-in for the Java Communications API (javax.comm): see CommPortIdentifier.
 */
package javax.comm;

public interface SerialPortEventListener {
	void serialEvent (SerialPortEvent event);
}
