/*
 * MIDlet entry point that puts a DrawScreen on the display. On the first start nothing is current
 * yet, so startApp creates the screen, which starts its own animation thread. On a later start it
 * only shows the displayable that was current again, so the screen and its thread are reused.
 */
package PriveNor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PriveNorMidlet extends MIDlet {
    public DrawScreen drawscreen = null;
    public String string = null;
    
    public PriveNorMidlet() {
    }

    public void startApp() {
      string = new String( "x|" );
      Displayable disp = Display.getDisplay( this ).getCurrent();
      if( disp == null ) {
        drawscreen = new DrawScreen( this, Display.getDisplay( this ) );
        Display.getDisplay( this ).setCurrent( drawscreen );
      }
      else 
        Display.getDisplay( this ).setCurrent( disp );
    }

    public void destroyApp( boolean unconditional ) {
    } 

    public void pauseApp() {
    } 

    public void DrawScreenDestroyRequisted() {
      destroyApp( true );
    }
  
}
