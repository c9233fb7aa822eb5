import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// Klasse für Text, der nur Ziffern enthalten darf (für Tagesdatum)
class NumberDocument
extends PlainDocument {

    // Text mit Nicht-Ziffern wird nicht eingefügt
    public void insertString(int offs, String s, AttributeSet a)
	throws BadLocationException {
	    
	// One non-digit rejects the whole insertion, so pasting "1a" inserts nothing. Minus signs are
	// rejected too.
	for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if(c < '0' || c > '9') return;
	}
	super.insertString(offs, s, a);
    }
}
