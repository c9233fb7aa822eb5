/*
 * Renders the source column by returning one of three shared labels picked by the cell's Integer
 * value: 0 is empty, 1 the DB icon, 2 the PC icon; selection and focus are ignored.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// Klasse für Zelleninhalt der Spalte,
// die anzeigt, ob Zeile vom PC oder von DB stammt

class SourceRenderer
implements TableCellRenderer {

    public Component getTableCellRendererComponent
	(JTable table, Object value,
	 boolean isSelected, boolean hasFocus,
	 int row, int column) {

	return sourceIndicators[((Integer)value).intValue()];
    }

    /**
     * Declared before sourceIndicators so it is already set when the static array is built.
     */
    private static String imgdir = "img/";

    private static JComponent[] sourceIndicators = new JComponent[] {
	new JLabel(""),
	new JLabel(new ImageIcon(SourceRenderer.class.getResource(imgdir + "db.gif"))),
	new JLabel(new ImageIcon(SourceRenderer.class.getResource(imgdir + "pc.gif")))
    };

    static {
	sourceIndicators[1].setToolTipText("Datensatz in DB");
	sourceIndicators[2].setToolTipText("Datensatz im PC");
    }

}
