/*
 * Starts the MIDlet once in MicroEmulator's headless host, then drives its single DrawScreen
 * through injected key events and offscreen paints. Key handling runs asynchronously, so tests
 * poll fields with waitFor rather than reading them at once. All tests share one screen, so each
 * one begins from a camera reset with '*', and tests put back what they change: the paint thread
 * is restarted and '#' is pressed twice. count() paints a frame itself, so with the screen's
 * thread stopped each call advances the animation by exactly one frame.
 */
package PriveNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Runs the MIDlet in MicroEmulator's headless host and drives it with the phone's keys. */
public class PriveNorMidletTest {

  static PriveNorMidlet midlet;
  static DrawScreen screen;

  @BeforeClass
  public static void startHost() {
    // The system class loader makes the MIDlet the same class this test sees, which the cast below
    // relies on.
    Headless.main( new String[] { "--usesystemclassloader", "PriveNor.PriveNorMidlet" } );
    midlet = (PriveNorMidlet) MIDletBridge.getCurrentMIDlet();
    screen = midlet.drawscreen;
  }

  @Before
  public void resetCamera() throws InterruptedException {
    key( '*' );
    // Returns only once the key has been handled: camera at z -50 with no rotation.
    waitFor( () -> screen.originZ == -50 && screen.rotx == 0 && screen.roty == 0 && screen.rotz == 0 );
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static void key( int code ) {
    display().keyPressed( code );
    display().keyReleased( code );
  }

  static void waitFor( BooleanSupplier condition ) throws InterruptedException {
    // Polls up to 500 × 10 ms, about five seconds, then asserts, so a timeout fails the test
    // instead of hanging.
    for( int i = 0; i < 500 && !condition.getAsBoolean(); i++ )
      Thread.sleep( 10 );
    assertTrue( condition.getAsBoolean() );
  }

  /** Paints one frame and counts the pixels of the given colour. */
  static int count( int color ) {
    Image image = Image.createImage( screen.getWidth(), screen.getHeight() );
    screen.paint( image.getGraphics() );
    int[] rgb = new int[screen.getWidth() * screen.getHeight()];
    image.getRGB( rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight() );
    int n = 0;
    for( int pixel : rgb )
      if( ( pixel & 0xffffff ) == color )
        n++;
    return n;
  }

  @Test
  public void startShowsTheFullScreenCanvasAndResumeKeepsIt() throws Exception {
    assertSame( screen, Display.getDisplay( midlet ).getCurrent() );
    assertTrue( DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode() );
    int rot = screen.rot;
    // A changing rot proves the screen's own thread is animating.
    waitFor( () -> screen.rot != rot );

    Thread thread = screen.thread;
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    assertSame( screen, midlet.drawscreen );
    assertSame( screen, Display.getDisplay( midlet ).getCurrent() );
    assertSame( thread, screen.thread );
    assertTrue( thread.isAlive() );
  }

  @Test
  public void eachFrameTurnsTheCubeMovesTheBallAndDrawsInColour() throws InterruptedException {
    // Stop the screen's thread so that only this test's paint() calls advance the frames.
    Thread thread = screen.thread;
    screen.thread = null;
    thread.join();
    Thread.sleep( 100 );
    try {
      int bottom = 0, top = 39;
      for( int frame = 0; frame < 120; frame++ ) {
        int rot = screen.rot;
        long y = screen.points[8][1];
        assertTrue( count( 0x0000ff ) > 0 );
        // One paint turns the cube one step, wrapping at 100.
        assertEquals( ( rot + 1 ) % 100, screen.rot );
        assertTrue( screen.points[8][1] <= 39 );
        // The ball at y 39 bounces and is at 31 one frame later; 120 frames must show at least two
        // bounces and a peak of exactly 3.
        if( y == 39 ) {
          assertEquals( 31, screen.points[8][1] );
          bottom++;
        }
        top = Math.min( top, (int) screen.points[8][1] );
      }
      assertTrue( bottom >= 2 );
      assertEquals( 3, top );
      assertTrue( count( 0x00ff00 ) > 0 );
      assertTrue( count( 0xff0000 ) > 0 );
      assertTrue( count( 0xffffff ) > screen.getWidth() * screen.getHeight() / 2 );

      // Turned half round, the camera has every point behind it: nothing is drawn.
      screen.roty = 50;
      screen.calcrotate();
      assertEquals( screen.getWidth() * screen.getHeight(), count( 0xffffff ) );
    } finally {
      screen.thread = new Thread( screen );
      screen.thread.start();
    }
  }

  @Test
  public void hashSwitchesBetweenLinesAndPoints() throws InterruptedException {
    // Pixel count with edges drawn as lines, the baseline for points mode.
    int lines = count( 0x0000ff );
    key( '#' );
    waitFor( () -> !screen.line );
    assertTrue( count( 0x0000ff ) < lines / 4 );
    key( '#' );
    waitFor( () -> screen.line );
  }

  @Test
  public void heldKeysSteerTheCameraAndStarResetsIt() throws InterruptedException {
    display().keyPressed( '4' );
    waitFor( () -> screen.roty >= 5 );
    display().keyReleased( '4' );
    // keycode returns to 0 on release, and then roty must stay still and leave rotx and rotz
    // untouched.
    waitFor( () -> screen.keycode == 0 );
    int roty = screen.roty;
    Thread.sleep( 50 );
    assertEquals( roty, screen.roty );
    assertEquals( 0, screen.rotx );
    assertEquals( 0, screen.rotz );

    // Up moves the camera forward along the view direction.
    long a = screen.normalA / 10, b = screen.normalB / 10, c = screen.normalC / 10;
    display().keyPressed( -1 );
    // Waits for |x| + |z + 50| to exceed 20, i.e. a clear move away from the reset origin.
    waitFor( () -> Math.abs( screen.originX ) + Math.abs( screen.originZ + 50 ) > 20 );
    display().keyReleased( -1 );
    waitFor( () -> screen.keycode == 0 );
    long dx = screen.originX, dy = screen.originY, dz = screen.originZ + 50;
    // Zero cross-product components mean the move is parallel to (a, b, c), and a positive dot
    // product means it points the same way, not backwards.
    assertEquals( dx * b, dy * a );
    assertEquals( dy * c, dz * b );
    assertEquals( dx * c, dz * a );
    assertTrue( dx * a + dy * b + dz * c > 0 );

    key( '*' );
    // The reset also returns the origin to (0, 0, -50).
    waitFor( () -> screen.roty == 0 );
    assertEquals( 0, screen.originX );
    assertEquals( 0, screen.originY );
    assertEquals( -50, screen.originZ );
  }

  @Test
  public void cosineTableIsBuiltWithFloat() {
    // The table holds 100 steps per turn, scaled by 128, each entry within 1 of the exact cosine;
    // so roty 50 above is a half turn.
    for( int k = 0; k < 100; k++ )
      assertEquals( 128 * Math.cos( 2 * Math.PI * k / 100 ), screen.cos[k], 1.0 );
  }
}
