/*
 * Restricts a text document to digits and at most one decimal separator, either comma or point,
 * counting both the existing text and the string being inserted.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DecimalDocument extends PlainDocument {
	public void insertString (int offset, String str, AttributeSet a) throws BadLocationException {
		String text = getText (0, getLength ());
		boolean decPoint = false;
		// Decimal point only once possible
		if( text.indexOf (',') >= 0 || text.indexOf ('.') >= 0 )
			decPoint = true;
		for( int i = 0; i < str.length (); i++ ) {
			char ch = str.charAt (i);
			if( ch==',' || ch=='.' ) {
				// Double comma/point not allowed
				if( decPoint )
					return;
				decPoint = true;
			} else {
				if( ch < '0' || ch > '9' )
					return;
			}
		}
		// Any rejected character drops the whole insertion; for example, inserting "1,5" into
		// "2.0" is refused because a separator already exists.
		super.insertString (offset, str, a);
	}
}
