/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the
 * members that ComTrans and Main call. The serial work is handed on to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private final String name;

	/**
	 * Liefert zuerst die Pfade aus der Property javax.comm.ports (mehrere durch ':' getrennt),
	 * z. B. ein Pseudo-Terminal, danach die seriellen Ports, die jSerialComm findet.
	 */
	public static Enumeration<CommPortIdentifier> getPortIdentifiers () {
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier> ();
		for( String pfad : System.getProperty ("javax.comm.ports", "").split (":") )
			if( pfad.length ()>0 )
				ports.add (new CommPortIdentifier (pfad));
		for( com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts () )
			ports.add (new CommPortIdentifier (p.getSystemPortPath ()));
		return ports.elements ();
	}

	public String getName () {
		return name;
	}

	public int getPortType () {
		return PORT_SERIAL;
	}

	/**
	 * Oeffnet den Port; ist er belegt, wird bis zu timeout ms lang erneut versucht.
	 */
	public SerialPort open (String owner, int timeout) throws IOException {
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort (name);
		long ende = System.currentTimeMillis ()+timeout;
		while( !port.openPort () ) {
			if( System.currentTimeMillis () > ende )
				throw new IOException ("Port "+name+" kann nicht geöffnet werden");
			try {
				Thread.sleep (100);
			} catch( InterruptedException e ) {}
		}
		return new SerialPort (port);
	}

	private CommPortIdentifier (String name) {
		this.name = name;
	}
}
