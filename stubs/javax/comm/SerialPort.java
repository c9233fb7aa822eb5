/*
 * Stand-in for the Java Communications API (javax.comm): see CommPortIdentifier. Reading, writing
 * and the line settings are jSerialComm's; the events come from a thread that watches the port.
 */
package javax.comm;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

	/**
	 * So lange (ms) muss die Ausgabe ruhen, bevor OUTPUT_BUFFER_EMPTY gemeldet wird: ein
	 * Pseudo-Terminal leert seinen Puffer sofort, auch mitten in einer Uebertragung.
	 */
	private static final int RUHE = 300;

	private final com.fazecast.jSerialComm.SerialPort port;
	private volatile boolean offen = true, datenMelden, leerMelden, geschrieben;
	private volatile long letzteAusgabe;
	private SerialPortEventListener listener;

	public void setSerialPortParams (int baud, int datenbits, int stopbits, int paritaet) {
		port.setComPortParameters (baud, datenbits, stopbits, paritaet);
	}

	public void notifyOnDataAvailable (boolean an) {
		datenMelden = an;
	}

	/**
	 * Was vor dem Einschalten geschrieben wurde und noch nicht gemeldet ist, wird noch gemeldet.
	 */
	public void notifyOnOutputEmpty (boolean an) {
		leerMelden = an;
	}

	public void addEventListener (SerialPortEventListener l) {
		listener = l;
		Thread t = new Thread (this::beobachte, "javax.comm "+port.getSystemPortPath ());
		t.setDaemon (true);
		t.start ();
	}

	public InputStream getInputStream () {
		return port.getInputStream ();
	}

	/**
	 * Merkt sich, wann zuletzt geschrieben wurde.
	 */
	public OutputStream getOutputStream () {
		return new FilterOutputStream (port.getOutputStream ()) {
			public void write (byte[] b, int off, int len) throws IOException {
				out.write (b, off, len);
				letzteAusgabe = System.currentTimeMillis ();
				geschrieben = true;
			}

			public void write (int b) throws IOException {
				write (new byte[] {(byte)b}, 0, 1);
			}
		};
	}

	public void close () {
		offen = false;
		port.closePort ();
	}

	/**
	 * Meldet DATA_AVAILABLE, solange Bytes zu lesen sind, und OUTPUT_BUFFER_EMPTY, wenn das
	 * Geschriebene den Port verlassen hat und die Ausgabe ruht.
	 */
	private void beobachte () {
		while( offen ) {
			try {
				Thread.sleep (10);
			} catch( InterruptedException e ) {
				return;
			}
			try {
				if( datenMelden && port.bytesAvailable ()>0 )
					listener.serialEvent (new SerialPortEvent (SerialPortEvent.DATA_AVAILABLE));
				if( leerMelden && geschrieben && System.currentTimeMillis ()-letzteAusgabe > RUHE
						&& port.bytesAwaitingWrite ()<=0 ) {
					geschrieben = false;
					listener.serialEvent (new SerialPortEvent (SerialPortEvent.OUTPUT_BUFFER_EMPTY));
				}
			} catch( RuntimeException e ) {
				e.printStackTrace ();
			}
		}
	}

	SerialPort (com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
		port.setComPortTimeouts (com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
	}
}
