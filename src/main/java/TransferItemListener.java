import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

class TransferItemListener implements ActionListener {
	private Main main;

public void actionPerformed(ActionEvent ae) {
	String s = ((AbstractButton) ae.getSource()).getActionCommand();
	try {
		// == compares references, so a branch matches only when the command is the very same
		// String object as the constant.
		if (s == Main.READ) {
			main.readTCM(false);
		} else if (s == Main.READALL) {
			main.readTCM(true);
		} else if (s == Main.WRITEALL) {
			main.writeTCM(true);
		} else if (s == Main.WRITESEL) {
			main.writeTCM(false);
		}
	} catch (Exception e) {
		// Any failure during a transfer is shown to the user and not passed on.
		JOptionPane.showMessageDialog(main, e.toString());
	}
}

TransferItemListener(Main main) {
	this.main = main;
}
}
