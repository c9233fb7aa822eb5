import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BearbeitenItemListener implements ActionListener {
	private Main main;
	
	public void actionPerformed (ActionEvent e) {
		String cmd = e.getActionCommand ();
		Tabelle tab = main.getTabelle ();
		// Commands are compared by reference, so each menu item must be given the identical string
		// literal as its action command.
		if( cmd=="del" ) {
			tab.loescheMarkierteZeilen ();
		} else if( cmd=="dlal" ) {
			tab.loescheEintraege ();
		} else if( cmd=="new" ) {
			tab.createEntry ();
		} else if( cmd=="edit" ) {
			tab.editEntry ();
		} else if( cmd=="ins" ) {
			tab.insertClipboard ();
		} else if( cmd=="wrsel" ) 
			main.writeTCM (false);
	}

	BearbeitenItemListener (Main main) {
		this.main = main;
	}
}
