/*
 * Tests the arithmetic of the Float type by reading each result back as value × 2^power through
 * of(), or through convint() and convlong(). The cases cover squaring, normalization of a large
 * long, saturating conversion, the signs of quotients, and how an invalid state persists.
 */
package PriveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FloatTest {

  /**
   * Reads a Float back as a double, value × 2^power, so results can be checked against exact
   * doubles.
   */
  static double of( Float f ) {
    return f.value * Math.pow( 2, f.power );
  }

  @Test
  public void productCountsBitFifteenOnce() {
    Float u = new Float();
    // (2^29 + 2^15) × 2^-29 = 1 + 2^-14; squaring gives 1 + 2^-13 + 2^-28, and any miscount of the
    // cross term misses by 2^-14, far outside the tolerance.
    u.conv( ( 1L << 29 ) + ( 1L << 15 ), (short) -29, true );
    double exact = 1.0 + 1.0 / ( 1 << 13 ) + 1.0 / ( 1 << 28 );
    Float product = new Float();
    product.mtp( u, u );
    assertEquals( exact, of( product ), 1e-8 );
    product.conv( u );
    product.mtp( u );
    assertEquals( exact, of( product ), 1e-8 );
  }

  @Test
  public void largeLongIsNormalizedAndConvintSaturates() {
    Float big = new Float( 1L << 40 );
    // 2^40 becomes value 2^29 with power 11, since 2^29 × 2^11 = 2^40.
    assertEquals( 1L << 29, big.value );
    assertEquals( 11, big.power );
    assertEquals( 999999, big.convint() );
    big.conv( -( 1L << 40 ) );
    assertEquals( -999999, big.convint() );
  }

  @Test
  public void quotientTakesTheSignOfBothOperands() {
    Float q = new Float();
    q.div( new Float( -6 ), new Float( 3 ) );
    assertEquals( -2, q.convint() );
    q.div( new Float( 6 ), new Float( -3 ) );
    assertEquals( -2, q.convint() );
    q.conv( -6 );
    // -6 / -3 must give +2.
    q.div( -3 );
    assertEquals( 2, q.convint() );
  }

  @Test
  public void invalidStaysInvalidAndConvertsToZero() {
    Float f = new Float();
    f.conv( 5, (short) 0, false );
    assertFalse( f.valid );
    assertEquals( 0, f.convint() );
    // Neither add nor a fresh conv(7) brings back validity.
    f.add( 1 );
    f.conv( 7 );
    assertFalse( f.valid );
    assertEquals( 0, f.convlong() );

    Float q = new Float( 5 );
    // Division by a default-constructed Float, and below by 0, both leave the quotient invalid.
    q.div( new Float() );
    assertFalse( q.valid );
    assertEquals( 0, q.convint() );
    q.div( new Float( 5 ), new Float( 0 ) );
    assertFalse( q.valid );
  }
}
