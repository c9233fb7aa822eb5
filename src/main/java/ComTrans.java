import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Serielle Kommunikation mit dem Taschencomputer.
 */
public class ComTrans implements SerialPortEventListener {
	// Daten werden in Bloecken zu 4 Bytes uebertragen: die ersten drei
	// Bytes tragen je 6 Datenbits, ihre oberen 2 Bits ergeben zusammen
	// das vierte Byte. Die Bytes 0xfe und 0xff werden unkomprimiert
	// gesendet.

	static final int START = '5';
	/// Ende eines Strings.
	static final int STRING_ENDE = '?';
	/// Ende der Uebertragung.
	static final int ENDE = '>';
 
	private Main main;
	/// Zeigt, ob Ergebnisse auf der Konsole ausgegeben werden sollen.
	private boolean verbose;
	private boolean abbrechen;
	/// Position des aktuellen Bytes im 4-Byte-Block.
	private int byteIndex;	
	/// Byteindex;
	private int ibyte;	
	/// Anzahl der nacheinander eingelesenen Endebytes (0xfe).
	private int nfe;	
	/**
	 * Summe ueber alle ein- oder ausgegebenen Roh-Bytes.
	 */		
	private int sum;
	/// Anzahl der ein- oder ausgelesenen Bytes.
	private int nbytes;
	/**
	 * Aus den oberen Bits der ersten drei Bytes gebildetes viertes Byte.
	 */	
	private int b4;	
	/// Aktueller Index fuer buffer[].
	private int ibuf;	
	/// Anzahl der gueltigen Bytes in buffer[].
	private int buflen;	
	private byte[] out3;

	private byte[] buffer;

	private SerialPort serialPort;
	private InputStream in;
	private OutputStream out;

	void setAbbruch (boolean fuehre_ab) {
		abbrechen = fuehre_ab;
	}

	/**
	 * Pruefsumme nach Ende einer Eintragsuebertragung einlesen.
	 * Das niederwertige Byte der Summe muss 0 sein, sonst wird eine
	 * Exception geworfen.
	 */
	void checksum () throws IOException, ChecksumException {
		// Pruefsummenbyte einlesen
		sum += liesRoh ();
		// Only the low byte counts. For example, a sum of 0x300 passes and 0x301 fails.
		if( (sum & 0xff) != 0 )
			throw new ChecksumException (Integer.toHexString(sum));
	}


	/**
	 * Anschluss beenden.
	 */
	void close () {
		// Each reference is nulled after closing, so a second call, for example from the shutdown
		// hook, does nothing.
		try {
			if( in != null ) {
				in.close ();
				in = null;
			}
			if( out != null ) {
				out.close ();
				out = null;
			}
		} catch( Exception e ) {
			if( verbose )
				e.printStackTrace ();
		}

		if( serialPort != null ) {
			serialPort.close ();
			serialPort = null;
		}
	}

	byte getByte () throws IOException {
		// Polls every 10 ms for a buffer filled by serialEvent. Throws TimeoutException if no byte
		// arrives within about 1 s.
		if( ibuf>=buflen ) {
			long startTime = System.currentTimeMillis ();
			do {
				// Auf neue Daten von serialEvent warten, Timeout nach 1 s
				try {
					Thread.sleep (10);
				} catch( InterruptedException e ) {}
				if( System.currentTimeMillis ()-startTime>1000 )
					throw new TimeoutException ();
			} while( ibuf >= buflen );
		}
		synchronized( this ) {
			return buffer[ibuf++];
		}
	}

	/**
	 * Verwirft die gepufferten, noch nicht gelesenen Bytes.
	 */
	synchronized void verwirfPuffer () {
		ibuf = buflen;
	}

	/**
	 * Liefert die ein/ausgegebene, untransformierte Bytezahl.
	 * @return Untransformierte Bytezahl.
	 */
	int getByteCount () {
		return nbytes;
	}

	/**
	 * Alles einlesen, bis der Eingabestream inaktiv ist.
	 * @param dialog Anzeige der ignorierten Datenmenge
	 */
	void ignoreInput (ErrorDialog dialog) {
		int leer = 0, size = 0; 
		try {
			// Drains input until 10 polls in a row, about 1 s, find nothing. An IOException ends
			// the draining silently.
			while( leer < 10 ) {
				try {
					Thread.sleep (100);
				} catch( InterruptedException e ) {}
				int available;
				if( (available = in.available ())>0 ) {
					size += available;
					dialog.showBytes (size);
					in.skip (available);
					leer = 0;
				} else 
					leer ++;
			}
		} catch( IOException e ) {
		}
	}

	/**
	 * Liest ein TCM-Byte ein.
	 * Das vierte Byte eines Blocks wird aus den oberen Bits der drei
	 * vorher gelesenen Bytes gebildet.
	 */
	int liesByte () throws IOException {
		do {
			nbytes ++;
			main.getReading ().showBytes (nbytes);
			// ibyte counts positions within a block. Every fourth position yields the byte
			// assembled from the top bits of the previous three, and nothing is read for it.
			byteIndex = (ibyte++)%4;
			if( byteIndex==3 ) {
				if( verbose )
					System.out.print ("< b3="+Util.hex2 (b4));
				// A fourth byte of 0x3f yields no character, and the loop goes on to the next
				// block.
				if( b4==0x3f ) {
					// Fuellbyte, wird uebersprungen
					if( verbose )
						System.out.println (" (überlesen)");					
				} else {
					if( verbose )
						System.out.println ("         '"+Util.db2intern (b4)+'\'');

					return b4;
				}
			} else {
				int b = liesRohSum ();
				int b1 = b & 0x3f;
				// Zwei Endebytes nacheinander: Ende der Uebertragung
				if( nfe >= 2 )
					return ENDE;
				else if( b1==0x3f || b1==0x3e )
					return STRING_ENDE;
				else {
					// Obere Bits fuer das vierte Byte sammeln
					switch( byteIndex ) {
					// For example, raw bytes 0x41, 0x80 and 0xc3 give b4 = 0x10 | 0x08 | 0x03 =
					// 0x1b.
					case 0: b4 = (b >> 2) & 0x30; break;
					case 1: b4 |= (b >> 4) & 0xc;	break;
					case 2: b4 |= (b >> 6) & 0x3;	break;
					}
					return b1;
				}
			}
		} while( true );
	}

	/**
	 * Liest das Eintragende (0xfe) ein.
	 * @exception IOException Kein Eintragende gelesen
	 */
	void liesEintragEnde () throws IOException {
		// nfe > 0 means the last raw byte was 0xfe, already consumed by liesByte as a string end.
		if( nfe > 0 )
			// Bereits in liesByte gelesen.
			return;
		int b2 = liesRohSum ();
		if( b2!=0xfe )
			throw new IOException ("Eintragende erwartet, gelesen: 0x"+
									Integer.toHexString (b2));
		ibyte = 0;
	}

	/**
	 * Liest direkt ein Byte, ohne es zu transformieren.
	 * Das Byte wird nicht zur Summe addiert.
	 */
	int liesRoh () throws IOException {
		int b = getByte () & 0xff;
		if( verbose )
			System.out.println ("< b ="+Util.hex2 (b));
		return b;
	}

	/**
	 * Liest direkt ein Byte, ohne es zu transformieren,
	 * und addiert es zur Summe.
	 */
	int liesRohSum () throws IOException {
		int b = getByte () & 0xff;
		// nfe counts consecutive 0xfe bytes, and any other byte resets it to 0.
		sum += b;
		if( b==0xfe )
			// Aufeinanderfolgende Endebytes zaehlen
			nfe++;
		else
			nfe = 0;
		if( verbose )
			System.out.println ("< b ="+Util.hex2 (b)
					+" br="+Util.hex2 (b & 0x3f)
					+" '"+Util.db2intern (b & 0x3f)
					+"' nfe="+nfe);
		return b;
	}

	/**
	 * Schaltet die Benachrichtigung bei leerem Ausgabepuffer ein oder aus.
	 */
	void notifyOnOutputEmpty (boolean on) {
		serialPort.notifyOnOutputEmpty (on);
	}

	/**
	 * Liest einen String bis zum Stringende ein.
	 * @return Gelesener String oder null beim Ende der Uebertragung
	 */
	String liesString () throws IOException {
		StringBuffer s = new StringBuffer ();	
		// Each string starts a new 4-byte block, so block position never carries over from one
		// string to the next.
		ibyte = 0;
		do {
			int b = liesByte ();
			if( b==ENDE )
				return null;
			else if( b==STRING_ENDE )
				return s.toString ();
			else
				s.append (Util.db2intern (b));
		} while( true );
	}

	void resetZaehler () {
		// Clears both counters, so this must run before the bytes that the next checksum is meant
		// to cover.
		sum = 0;
		nbytes = 0;
	}

	/**
	 * Schreibt ein Byte.
	 * Die ersten drei Bytes eines Blocks werden gepuffert, das vierte wird
	 * auf ihre oberen Bits verteilt und der Block dann geschrieben.
	 * 0xfe und 0xff werden unkomprimiert geschrieben, nachdem der
	 * gepufferte Teilblock ausgegeben wurde.
	 */
	void schreibByte (int data) throws IOException {
		nbytes ++;
		main.getWriting ().showBytes (nbytes);
		byteIndex = (ibyte++)%4;
		int i = data & 0xff;
		// End bytes flush the buffered bytes unchanged; their top bits are already 11. For
		// example, two characters followed by 0xff put three bytes on the wire.
		if( i==0xff || i==0xfe ) {
			// Gepufferten Teilblock ausgeben
			for( int x = 0; x < byteIndex; x++ )
				sum += out3[x] & 0xff;
			out.write (out3, 0, byteIndex);
			if( verbose ) {
				System.out.print (">>   ");
				for( int x = 0; x < byteIndex; x ++ )
					System.out.print (Util.hex2 (out3[x] & 0xff) + " " +
									"'" +Util.db2intern (out3[x] & 0x3f) + "' ");
			}	
			sum += i;
			out.write (i);
			if( verbose )
				System.out.println (Util.hex2 (i)+" sum="+Util.hex2 (sum));
		} else {
			if( byteIndex==3 ) {
				int i0 = i; 	
				// Je 2 Bit des vierten Bytes in die oberen Bits der
				// ersten drei Bytes setzen.
				for( int x = 2; x >= 0; x-- ) {
					// Bits 1..0 of the fourth byte go to out3[2], and bits 5..4 go to out3[0]. For
					// example, 0x1b gives top bits 01, 10, 11, which liesByte reassembles.
					out3[x] = (byte)((out3[x] & 0x3f) | ((i & 0x3) << 6));
					i >>= 2;
					sum += out3[x] & 0xff;
				}
				out.write (out3);
				if( verbose )
					System.out.println (">>   "+Util.hex2 (out3[0] & 0xff)+" "+
									"'"+Util.db2intern (out3[0] & 0x3f) + "' " +
									Util.hex2 (out3[1] & 0xff) + " "	+
									"'"+Util.db2intern (out3[1] & 0x3f) + "' "	+
									Util.hex2 (out3[2] & 0xff) + " "	+
									"'"+Util.db2intern (out3[2] & 0x3f) + "' "	+
									Util.hex2 (i0 & 0xff) + " "	+ 
									"'"+Util.db2intern (i0 & 0x3f) + "'"	+
									"  sum=" + Util.hex2 (sum));
			} else 
				out3[byteIndex] = (byte)((i & 0x3f) | 0xc0);
		}
	}

	void schreibePruefsumme () throws IOException {
		// Pruefbyte so waehlen, dass die Bytesumme 0 ergibt
		sum &= 0xff;
		byte b = (byte)(256-sum);
		if( verbose )	
			System.out.println ("< sum="+Util.hex2 (sum)+", prüf="+Util.hex2 (b));
		schreibRoh (b);
		out.flush ();
	}

	/**
	 * Schreibt ein untransformiertes Byte, ohne es zur Summe zu addieren.
	 */
	void schreibRoh (int data) throws IOException {
		int i = data & 0xff;
		if( verbose )
			System.out.println ("> b ="+Util.hex2 (i));
		out.write (i);
	}

	/**
	 * Schreibt ein untransformiertes Byte und addiert es zur Summe.
	 */
	void schreibRohSum (int data) throws IOException {
		int i = data & 0xff;
		sum += i;
		out.write (i);
		if( verbose )
			System.out.println ("> b ="+Util.hex2 (i)+" '"+Util.db2intern (i & 0x3f)+'\'');
	}

	/**
	 * Sendet einen String, dem ein Ende-Byte folgt
	 * (0xfe bei fileEnde, sonst 0xff).
	 */	
	void schreibString (String aString, boolean fileEnde) throws IOException {
		int len = aString.length ();
		ibyte = 0;
		for( int i = 0; i < len; i ++ ) 
			schreibByte (Util.intern2db (aString.charAt(i)));
		// 0xfe ends the last field of an entry, and 0xff ends every other field.
		schreibByte (0xff-(fileEnde?1:0));
	}

	void schreibString (String aString) throws IOException {
		schreibString (aString, false);
	}

	public void serialEvent (SerialPortEvent event) {		
		if( event.getEventType ()==SerialPortEvent.OUTPUT_BUFFER_EMPTY ) {
			main.getWriting ().beendeSchreiben ();
		} else if( event.getEventType ()==SerialPortEvent.DATA_AVAILABLE ) {
			// Runs on the port's event thread. Each DATA_AVAILABLE event puts the new bytes behind
			// those not read yet and restarts ibuf at 0, and getByte polls that buffer. A failed
			// read leaves the buffer empty.
			try {
				synchronized( this ) {
					int rest = buflen-ibuf;
					byte[] neu = new byte[rest+in.available ()];
					if( rest>0 )
						System.arraycopy (buffer, ibuf, neu, 0, rest);
					in.read (neu, rest, neu.length-rest);
					buffer = neu;
					buflen = neu.length;
					ibuf = 0;
				}
			} catch( IOException x ) {
				ibuf = 0;
				buflen = 0;
				return;
			}
			synchronized (main)	{
				// Wartende Leser wecken
				main.notifyAll ();
			}
		}
	}

	/**
	 * Setzt die Ausgabesteuerung.
	 * @param verbose 	False: Betrieb ohne Ausgabe auf der Konsole.
	 * 					True: Zwischenergebnisse protokollieren.
	 */
	void setVerbose (boolean verbose)	{
		this.verbose = verbose;
	}

	private final void initOut3 () {
		out3 = new byte[3];
	}

	ComTrans (Main main, CommPortIdentifier portId, int baudRate) {
		initOut3 ();
		this.main = main;

		// Open serial port.
		try {
			// The port is opened under the owner name "ex3501", waiting up to 2000 ms if it is
			// held elsewhere. Any setup failure ends the program with status 1.
			serialPort = (SerialPort)portId.open ("ex3501", 2000);
			serialPort.setSerialPortParams (baudRate, SerialPort.DATABITS_8,
								SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.notifyOnDataAvailable (true);
			serialPort.addEventListener (this);
			// Ein- und Ausgabestream oeffnen.
			in = serialPort.getInputStream ();
			out = serialPort.getOutputStream ();
			// Port beim Programmende schliessen
			Runtime.getRuntime ().addShutdownHook (new Thread () {
					public final void run () {
						close ();
					}
				});
		} catch( Exception e ) {
			e.printStackTrace ();
			System.exit (1);
		}
	}
}
