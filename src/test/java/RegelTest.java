/*
 * Checks Util's character conversion under the lowercase display mode and its day-and-month check.
 * The display mode is static, so zu resets it after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RegelTest {
  @AfterEach
  void zu() {
    Util.setDarstellung(Util.GROSSKLEIN);
  }

  @Test
  void zeichenDieDerDbFehlenWerdenFragezeichenUndCode0x1f() {
    Util.setDarstellung(Util.KLEIN);
    // A newline shows as the return arrow, B is lowercased, and € and ä have no DB code, so they
    // show as ? and map to 0x1f; a and A share code 33.
    assertEquals("a\u21b2b ?? \u00a3", Util.intern2tab("a\nB \u20ac\u00e4 \u00a3"));
    assertEquals(0x1f, Util.intern2db('\u20ac'));
    assertEquals(0x1f, Util.intern2db('\u00e4'));
    assertEquals(33, Util.intern2db('a'));
    assertEquals(33, Util.intern2db('A'));
    assertEquals('a', Util.db2intern(33));
    assertEquals(' ', Util.db2intern(62));
  }

  @Test
  void tagUndMonatWerdenGeprueft() {
    Util.checkTag(29, 2);
    Util.checkTag(31, 12);
    Util.checkTag(30, 4);
    // 29 February passes because no year is given. Day 30 in February, 31 in April, days 0 and 32,
    // and months 0 and 13 each throw.
    for (int[] falsch : new int[][] {{30, 2}, {31, 4}, {0, 1}, {32, 1}, {1, 0}, {1, 13}})
      assertThrows(IllegalArgumentException.class, () -> Util.checkTag(falsch[0], falsch[1]));
  }
}
