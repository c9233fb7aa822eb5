import java.io.IOException;

import javax.swing.SwingUtilities;

//------  Lesen einer Tabelle als serieller eingabestrom
class SerialReader
implements Runnable {

    /**
     * These codes are the type byte on the wire and index Main.TYPNAMES.
     */
    static final int FALSCH = -1, TELEFON = 0, BOOKMARKS = 1,
	MEMO = 2, TODO = 3, TERMINE = 4, JAHRESTAGE = 5, SPESEN = 6;

    private final Main main;
    private ComTrans trans;
    private volatile boolean laufend, abbrechen;
    
    // zuletzt gelesenes Datenmodell
    volatile Tabmodel model;

    // wird von Reading benutzt, wenn "Abbrechen" gedrückt wird.
    void brichAb() {abbrechen = true;}

    SerialReader(Main m, boolean move) {
	main = m;
	trans = main.getTrans();
	laufend = move;
    }

    // wird von Datenmodell-Klassen benutzt, um einzelne Einträge zu lesen
    void liesEintragEnde()
	throws IOException {

	trans.liesEintragEnde();
    }

    int liesRohSum()
	throws IOException {

	return trans.liesRohSum();
    }

    String liesString()
	throws IOException {

	return trans.liesString();
    }

    // liest Startbyte und Tabellentyp
    int liesTyp()
	throws IOException {

	// The counter is reset before the start byte, so the byte display begins at 2.
	trans.resetZaehler();
	int starter = trans.liesRoh();
	int typ = trans.liesRoh();
	main.getReading().showBytes(2);
	// START is the start byte that SerialWriter writes.
	if(starter != ComTrans.START) return FALSCH;
	main.getReading().showType(typ > SPESEN ? FALSCH : typ);
	if(typ < TELEFON || typ > SPESEN) {
	    if(main.isVerbose()) System.out.println(">>> Tabelle = FALSCH");
	    return FALSCH;
	}
	if(main.isVerbose()) System.out.println(">>> Tabelle = " + Main.TYPNAMES[typ]);
	return typ;
    }

    // im Move-Modus, kann die Lese-Routine mehrfach durchlaufen werden.
    public void run() {
	try {
	    do {
		// The flag is cleared on every pass, so a cancel only ends the pass it was pressed in.
		abbrechen = false;
		main.getReading().startZustand(laufend);
		// Waits until main is notified. A cancel from Reading sets abbrechen first. Bytes that
		// came before belong to no table of this pass.
		trans.verwirfPuffer();
		synchronized(main) {main.wait();}
		if(abbrechen) break;
		main.getReading().leseZustand();
		int typ = liesTyp();
		switch(typ) {
		case FALSCH:
		    // A wrong type goes to the error handler, which skips the remaining input.
		    throw new Exception("Falscher Tabellentyp");
		case TELEFON:
		    model = new Telefon(1);
		    break;
		case BOOKMARKS:
		    model = new Bookmarks();
		    break;
		case MEMO:
		    model = new Memo();
		    break;
		case TODO:
		    model = new Todo();
		    break;
		case TERMINE:
		    model = new Termine();
		    break;
		case JAHRESTAGE:
		    model = new Jahrestage();
		    break;
		case SPESEN:
		    model = new Spesen();
		    break;
		}
		model.liesSeriell(this);
		// The checksum is checked only after all entries have been read.
		trans.checksum();
		// For a phone table, waits until the user picks an index and presses OK in Reading.
		if(typ == TELEFON) {
		    try {
			main.getReading().setTelefonReady();
			synchronized(main) {main.wait();}
		    } catch(Exception e) {
			if(main.isVerbose()) e.printStackTrace();
		    }
		}
		main.einmischen(model);
		SwingUtilities.invokeLater(new Runnable() {public final void run() {
		    main.repaintTabelle(model.getTyp());
		}});
	    } while(laufend);
	} catch(Exception e) {
	    if(main.isVerbose()) e.printStackTrace();
	    boolean timeout = e instanceof TimeoutException;
	    // Fehlerdialog anzeigen; außer bei Timeout wird die restliche Eingabe überlesen
	    final ErrorDialog errdia = new ErrorDialog(main,
					  "Fehler: " + e.getMessage(),
					  timeout ? "" : "Eingabe wird überlesen");
	    SwingUtilities.invokeLater(new Runnable() {public final void run() {
		errdia.setVisible(true);
	    }});
	    // After a timeout there is nothing left to skip, so the input is skipped only for other
	    // errors.
	    if(!timeout) trans.ignoreInput(errdia);
	    errdia.lesenBeendet();
	}
	// The dialog is disposed after both normal end and error.
	main.getReading().dispose();
    }

    // Telefontabelle: siehe in Reading (Telefonauswahl-Knöpfe)
    void setTelefonIndex(int i) {
	((Telefon)model).setIndex(i);
    }
}
