import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class SerialWriter
implements Runnable {

    private Main main;
    private ComTrans trans;
    private boolean alles;
    private Writing writing;

    SerialWriter(Main m, boolean all) {
	main = m;
	alles = all;
	trans = main.getTrans();
	writing = main.getWriting();
    }

    // wird von Datenmodell-Klassen benutzt
    void schreibString(String s, boolean fileEnde)
	throws IOException {

	trans.schreibString(s, fileEnde);
    }

    void schreibRohSum(int i)
	throws IOException {

	trans.schreibRohSum(i);
    }

    void finish()
	throws IOException {

	schreibRohSum(0xfe);
    }

    public void run() {
	Tabelle tab = main.getTabelle();
	final Tabmodel model = (Tabmodel)tab.getModel();
	// The entry count is taken once, before writing.
	int zx = model.getEintragZahl();
	try {

	    // Startbyte und Tabellentyp voranstellen
	    
	    trans.resetZaehler();
	    // This is the same start byte and type byte that SerialReader.liesTyp expects.
	    trans.schreibRoh(ComTrans.START);
	    trans.schreibRoh(model.getDBTyp());

	    if(alles) {
		// alles schreiben
		for(int x = 0; x < zx; x++) {
		    Eintrag ein = model.getEintrag(x);
		    ein.schreibSeriell(this);
		    // Written entries are marked as DB, like entries read from the device.
		    ein.setSource(Eintrag.DB);
		    ein.setShowSource(false);
		}
	    } else {
		// selektierte schreiben
		int[] sel = tab.getSelectedRows();
		for(int x = 0; x < sel.length; x++) {
		    Eintrag ein = model.getEintrag(sel[x]);
		    ein.schreibSeriell(this);
		    ein.setSource(Eintrag.DB);
		    ein.setShowSource(false);
		}
	    }
	    
	    // 0xfe is the end marker. JahrestagEintrag.liesSeriell treats a first byte of 0xfe or more
	    // as the end.
	    trans.schreibRohSum(0xfe);
	    trans.schreibePruefsumme();
	} catch (final Exception e) {
	    // The dialog is closed and the error shown. Duplicate removal and repaint still run.
	    if(main.isVerbose()) e.printStackTrace();
	    SwingUtilities.invokeLater(new Runnable() {public final void run() {
		writing.beendeSchreiben();
		JOptionPane.showMessageDialog(main, "Fehler: " + e.getMessage());
	    }});
	}

	// Dubletten entfernen
	model.dubletten();

	SwingUtilities.invokeLater(new Runnable() {public final void run() {
	    main.repaintTabelle(model.getTyp());
	}});
    }
}
