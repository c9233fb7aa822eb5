import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BearbeitenItemListener implements ActionListener {
	private Main main;
	
	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand ();
		Tabelle tab = main.getTabelle ();
		// Commands are compared by reference, so each menu item must be given the identical string
		// constant as its action command.
		if( cmd==Main.DEL ) {
			tab.loescheMarkierteZeilen ();
		} else if( cmd==Main.DELALL ) {
			tab.loescheEintraege ();
		} else if( cmd==Main.NEW ) {
			tab.createEntry ();
		} else if( cmd==Main.EDIT ) {
			tab.editEntry ();
		} else if( cmd==Main.INS ) {
			tab.insertClipboard ();
		} else if( cmd==Main.WRITESEL ) 
			main.writeTCM (false);
	}

	BearbeitenItemListener (Main main) {
		this.main = main;
	}
}
