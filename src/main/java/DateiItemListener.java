/*
 * Routes file-menu actions to the main window by comparing each action command with Main's string
 * constants by reference, so menu items must carry those identical string objects. When a menu
 * item names a file, its path is taken from the item's own trimmed label text.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class DateiItemListener implements ActionListener {
	private Main main;
	
	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand ();
		// EXIT is not part of the else-if chain that follows, so the later branches are still
		// tested after it.
		if( cmd==Main.EXIT )
			main.ende ();
		if( cmd==Main.SAVE )
			main.saveFile (false);
		else if( cmd==Main.SAVEAS )
			main.saveFile (true);
		else if( cmd==Main.READ )
			main.loadFile (true);
		else if( cmd==Main.FILE ) {		
			// Datei aus dem Menueeintrag laden
			main.setFile (new File (((JMenuItem)e.getSource ()).getText ().trim ()));
			main.loadFile (false);
			main.repaint ();
		} else if( cmd==Main.GEHEIM )
			main.setLock (!main.isSecret ());
		else if( cmd==Main.PASS ) {
			// Altes Passwort pruefen, dann neues setzen
			main.checkPassword ();
			main.newPassword ();
		} else if (cmd == Main.DELALL && 
				JOptionPane.showConfirmDialog (main, 
					"Wirklich alles löschen?", "Bestätigen", 
					JOptionPane.YES_NO_OPTION) == 
				JOptionPane.YES_OPTION)
			main.loescheAlleTabellen ();
	}

	DateiItemListener (Main main) {
		this.main = main;
	}
}
