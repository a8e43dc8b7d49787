/*
 * Animates a small wireframe scene in integer arithmetic: a box made of two square rings spinning
 * about a vertical axis, an octahedron through the centers of the box's faces, and a bouncing
 * ball, all seen from a camera that the keypad moves and turns. The constructor fills a 100-step
 * cosine table, computes the camera coefficients and starts a thread. The thread's run loop turns
 * the held key into camera moves and asks for a repaint on each pass. Each paint advances the
 * animation one step through rotate, projects every point with the cached coefficients from
 * calcrotate, and draws lines or dots. Camera angles, position and the held key are shared between
 * the key handlers, the run loop and paint through plain fields.
 */
package PriveNor;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class DrawScreen extends FullCanvas implements CommandListener, Runnable {
 
  /**
   * The run loop keeps going only while this field still refers to the thread running it. Because
   * the field is volatile, setting it to null or to another thread from elsewhere stops the loop
   * after its current pass.
   */
  public volatile Thread thread = null;
  
  /**
   * Camera position in world units. It starts at, and '*' resets it to, (0, 0, -50), while the
   * scene is centered around z = 200.
   */
  long originX, originY, originZ;
  /**
   * View direction from calcrotate, each component scaled by 128. A point is projected only when
   * its offset from the camera has a positive dot product with it.
   */
  long normalA, normalB, normalC;
  /**
   * Screen axes from calcrotate, scaled by 128 like the normal: U gives the vertical screen offset
   * and S gives the horizontal one. Keys 0/5 and 7/9 also step the camera along them.
   */
  long viewUx, viewUy, viewUz, viewSx, viewSy, viewSz;
  /**
   * World positions of the 15 points: 0 to 3 form the ring at y = -39, 4 to 7 the ring at y = 39,
   * 8 is the ball, and 9 to 14 are derived from the ring corners.
   */
  long[][] points;
  /**
   * Projected offsets from the screen center, with [i][0] horizontal and [i][1] vertical. A
   * horizontal value of -10000 marks a point that is not in front of the camera.
   */
  int[][] drawpoints;
  int width, width32, height;
  int tempvel = 10;
  int pointsnum;
  /**
   * Code of the key currently held, or 0 after release. run acts on it once per pass for as long
   * as it stays set.
   */
  int keycode;
  /**
   * Animation step in 0..99 for the spin of the rings, advanced once per paint.
   */
  int rot = 0;
  /**
   * Camera angles as cosine-table indices, each kept in 0..99 by the key handling in run.
   */
  int rotx, roty, rotz;
  /**
   * cos[i] is the cosine of i hundredths of the value in Pi2, times 128 and truncated to int. The
   * index 25 steps back, wrapped into 0..99, is read as the matching sine.
   */
  int cos[];
  int gravity = 1;
  int velocity = 0;
  boolean line = true;
  private int numcolors;
  /**
   * Flips on every run pass. Rotation keys act only when it is false, so they turn at half the
   * rate at which movement keys move.
   */
  boolean second = false;
  boolean seconddraw = false;
    
  public final PriveNorMidlet midlet;
  
  public final Display display;
    
  public DrawScreen( PriveNorMidlet midlet, Display display ) {
    super();
    this.midlet = midlet;
    this.display = display;
    numcolors = display.numColors();
    
    width = getWidth();
    height = getHeight();
    // Example: a 128-pixel-wide screen gives width32 = 192, so drawable accepts horizontal offsets
    // from -191 to 191.
    width32 = width * 3 / 2;
         
    //Обнуляем нач. координаты обсервера
    originX = 0;
    originY = 0;
    originZ = -50;
    
    //Угол поворота
    rotx = 0; roty = 0; rotz = 0;

    //Создаем массив точек
    points = new long[15][3];
    drawpoints = new int[15][2];
    pointsnum = 15;
    
    //Расчитываем косинусы для всех углов
    cos = new int[100];

    Float tmp = new Float();
    Float Pi2 = new Float();
    Pi2.value = 0x3243f6a9;
    Pi2.power = -27;
    // Each entry is Pi2 / 100 * i passed through the software cosine. For i = 0 the cosine comes
    // out as exactly 1, so cos[0] is 128.
    for( int i = 0; i < 100; i++ ) {
      tmp.conv( Pi2 );
      tmp.div( 100 );
      tmp.mtp( i );
      tmp.cos( tmp, Pi2 );
      // Raising the binary exponent by 7 multiplies by 128 without touching the mantissa, ahead of
      // truncation by convint.
      tmp.power += 7;
      cos[i] = tmp.convint();
    }
    // The ball starts at height 0 and falls under gravity until its first bounce.
    points[8][1] = 0;
    // The coefficients must exist before the thread starts, because every paint projects with
    // them.
    calcrotate();
      
    //Запускаем в отдельном потоке
    thread = new Thread( this );
    // The thread starts last, so run and the first repaint only see the table, points and
    // coefficients once they are set.
    thread.start();
  }
  
  /**
   * Only a horizontal offset from the center is tested, and it must lie strictly inside ±width32.
   * The -10000 marker for hidden points fails this test for any screen up to 6667 pixels wide.
   */
  public boolean drawable(int num) {
    if (num < width32 && num > -width32)
      return true;
    else
      return false;
  }
      
  /**
   * Advances the animation one step: both rings turn one table step about the vertical line x = 0,
   * z = 200, the six derived points are recomputed from the new corners, and the ball takes one
   * gravity step. It is called from paint, so the motion speed follows the repaint rate.
   */
  public void rotate() {
  rot++;
    if (rot >= 100) {
      rot = 0;  
    }
  // The four corners of each ring sit 25 table steps apart on a circle of radius 64, which is half
  // of cos[0]. x comes from the cosine and z from the sine of each corner's index.
  for (int j = 0; j < 2; j++) {
    int c = rot;
    // Example: rot = 30 gives the sine index 25 - 30 + 100 = 95.
    int sin = 25-rot;
    if (sin < 0)
      sin += 100;
    //Первая точка
    points[4*j][0] = cos[c] / 2;
    points[4*j][1] = j*78-39; // y
    points[4*j][2] = 200 + cos[sin] / 2;
      
    // For the next corner, the cosine index moves 25 forward and the sine index 25 back, each
    // wrapped into 0..99.
    c += 25;
    c %= 100;
    sin -= 25;
    if (sin < 0)
      sin += 100;
    //Вторая точка
    points[4*j+1][0] = cos[c] / 2;
    points[4*j+1][1] = j*78-39; // y
    points[4*j+1][2] = 200 + cos[sin] / 2;

    c += 25;
    c %= 100;
    sin -= 25;
    if (sin < 0)
      sin += 100;
    //Третья точка
    points[4*j+2][0] = cos[c] / 2;
    points[4*j+2][1] = j*78-39; // y
    points[4*j+2][2] = 200+cos[sin] / 2;

    c += 25;
    c %= 100;
    sin -= 25;
    if (sin < 0)
      sin += 100;
    //4-ая точка
    points[4*j+3][0] = cos[c] / 2;
    points[4*j+3][1] = j*78-39; // y
    points[4*j+3][2] = 200 + cos[sin] / 2;
  }

  // Points 9 to 14 are midpoints of diagonals from corner 0 (to 2, 5 and 7) and from the opposite
  // corner 6 (to 1, 3 and 4). That makes them the centers of the box's six faces.
  for (int j = 0; j < 3; j++) {
    points[9][j] = (points[0][j] + points[2][j]) / 2;
    points[10][j] = (points[0][j] + points[5][j]) / 2;
    points[11][j] = (points[0][j] + points[7][j]) / 2;
    points[12][j] = (points[6][j] + points[1][j]) / 2;
    points[13][j] = (points[6][j] + points[3][j]) / 2;
    points[14][j] = (points[6][j] + points[4][j]) / 2;
  }

  // The ball's velocity grows by 1 each frame. On reaching y = 39 it is clamped there and sent
  // back with velocity -9, so it rises to 39 - (8 + 7 + ... + 1) = 3 before falling again.
  velocity += gravity;
  points[8][0] = 0;
  points[8][1] += velocity;
  points[8][2] = 200;
  if (points[8][1] >= 39) {
    velocity = -9;
    points[8][1] = 39;
  }
  
  } 
    
  /**
   * Derives the nine view coefficients from rotx, roty and rotz. Table values carry a factor of
   * 128, so a product of two is shifted right by 7 and a product of three by 14, which leaves
   * every coefficient at scale 128. It must be called again after any angle change, since paint
   * and run use only the cached results.
   */
  public void calcrotate() {   
    //Переводим углы в индексы массива
  int sinx = 25-rotx;
    if (sinx < 0)
      sinx += 100;
  int siny = 25-roty;
    if (siny < 0)
      siny += 100;
  int sinz = 25-rotz;
    if (sinz < 0)
      sinz += 100;
    //Расчитываем коэф. перепсективы
    normalA = ( -   cos[siny] * cos[rotx] * cos[rotz] >> 14) +       ( cos[sinx] *   cos[sinz] >> 7);
    normalB = (-  cos[sinx] * cos[rotz] >> 7) -  ( cos[sinz] * cos[siny] * cos[rotx] >> 14);
    normalC = (   cos[rotx] * cos[roty] >> 7);

    //Расчитываем проекционные коэф.
    viewUx = (- cos[sinx] *  cos[siny] *  cos[rotz] >> 14) - (   cos[sinz] * cos[rotx] >> 7);
    viewUy =   (  cos[rotx] * cos[rotz] >> 7) -  (  cos[sinx] * cos[siny] * cos[sinz] >> 14);
    viewUz =    (cos[sinx] * cos[roty] >> 7);

    //Расчитываем проекционные коэф.
    viewSx =(    cos[roty] *  cos[rotz] >> 7);
    viewSy =(    cos[sinz] * cos[roty] >> 7);
    viewSz =(    cos[siny]);
  }
    
   public void commandAction( Command c, Displayable d ){
   }

   /**
    * '#' toggles between lines and points and '*' resets the camera. Any other key is held until
    * it is released.
    */
   protected void keyPressed( int keyCode ) {
     if( keyCode == KEY_POUND ) {
       line = !line;
     }
     else if( keyCode == KEY_STAR ) {
       rotx = 0;
       roty = 0;
       rotz = 0;
       originX = 0;
       originY = 0;
       originZ = -50;
       // The coefficients are cached, so they are recomputed for the zeroed angles.
       calcrotate();
     }
     else
       keycode = keyCode;
   }   
    
   /**
    * A release of any key clears keycode, which stops the repeated action in run even if another
    * key is still down.
    */
   protected void keyReleased( int keyCode ) {
     keycode = 0;
    }
    
   /**
    * Clears the screen to white, advances the animation, projects all 15 points and draws them.
    * Blue, green and red are used only when the display reports more than two colors; otherwise
    * everything is drawn in black.
    */
   public void paint( Graphics g ) {
     seconddraw = !seconddraw;
     g.setColor( 0xffffff );
     g.fillRect( 0, 0, width, height );
     if (numcolors > 2)
       g.setColor( 0x0000ff );
     else
       g.setColor( 0x000000 );
     // rotate runs here, once per repaint, so each frame shows a new step.
     rotate();
     // Ball diameter in pixels. It stays 0 when the ball is not in front of the camera.
     int round = 0;
     //Расчитываем коиденаты в проекции
     for (int i = 0; i < pointsnum; i++) {              
       //Расчитываем коэф. перпеспективы

       if ( normalA * (points[i][0] - originX) +
           normalB * (points[i][1] - originY) +
           normalC * (points[i][2] - originZ) <=0) {
         drawpoints[i][0] = -10000;
       } else {
       // Scales the offset so that the point lands roughly where the depth equals 2 << 20, which
       // makes the image shrink with distance. Example: a depth of 32000 gives t = 2097152 / 32000
       // = 65 after integer division.
       long t = (2 << 20) / (normalA * (points[i][0] - originX) +
                             normalB * (points[i][1] - originY) +
                             normalC * (points[i][2] - originZ));
       long x = originX + (t * (points[i][0] - originX));
       long y = originY + (t * (points[i][1] - originY));
       long z = originZ + (t * (points[i][2] - originZ));
        
       //расчитываем координаты
       drawpoints[i][1] = (int) (viewUx * x +
                                 viewUy * y +
                                 viewUz * z) >> 14;
       drawpoints[i][0] = (int) (viewSx * x +
                                 viewSy * y +
                                 viewSz * z) >> 14;
       // Ball size falls with the squared distance from the camera: at distance 100 it is 50000 /
       // 10000 = 5 pixels, and from distance 224 on it is 0. The divisor is never 0 here, because
       // a point at the camera fails the depth test.
       if (i==8) {
         round = 50000 / (int)((originX-points[8][0]) * (originX-points[8][0]) + (originY-points[8][1]) * (originY-points[8][1]) + (originZ-points[8][2]) * (originZ-points[8][2]));
       }
       }
     }
    
     //Рисуем фигуру
     if (line) {
       // Draws each ring's edges 0-1, 1-2 and 2-3 plus the closing edge 3-0 (4-5 through 7-4 for
       // the second ring).
       for (int j = 0; j < 2; j++) {
         for (int i = 0; i < 3; i++) {
           if (drawable(drawpoints[i+j*4][0])
               && drawable(drawpoints[i+j*4+1][0])
              )
           g.drawLine(drawpoints[i+j*4][0] + width / 2,
                      drawpoints[i+j*4][1] + height / 2,
                      drawpoints[i+j*4+1][0] + width / 2,
                      drawpoints[i+j*4+1][1] + height / 2);
         }
         if (drawable(drawpoints[3+j*4][0])
             && drawable(drawpoints[0+j*4][0])
             )
           g.drawLine(drawpoints[3+j*4][0] + width / 2,
                      drawpoints[3+j*4][1] + height / 2,
                      drawpoints[0+j*4][0] + width / 2,
                      drawpoints[0+j*4][1] + height / 2);
       }
        
       // The vertical edges join each corner i of the first ring to corner i + 4 of the second.
       for (int i = 0; i < 4; i++) {
         if (drawable(drawpoints[i][0])
            && drawable(drawpoints[i+4][0])
              )
         g.drawLine(drawpoints[i][0] + width / 2,
                    drawpoints[i][1] + height / 2,
                    drawpoints[i+4][0] + width / 2,
                    drawpoints[i+4][1] + height / 2);
       }
       
       if (numcolors > 2)
         g.setColor( 0x00ff00 );
       // Draws the triangles 9-10-11 and 12-13-14, each closed by an edge from its third point
       // back to its first.
       for (int j = 0; j < 2; j++) {
         for (int i = 0; i < 2; i++) {
           if (drawable(drawpoints[i+j*3+9][0])
            && drawable(drawpoints[i+j*3+1+9][0])
            )
           g.drawLine(drawpoints[i+j*3+9][0] + width / 2,
                    drawpoints[i+j*3+9][1] + height / 2,
                    drawpoints[(i+j*3+9)+1][0] + width / 2,
                    drawpoints[(i+j*3+9)+1][1] + height / 2);
         }
         if (drawable(drawpoints[2+j*3+9][0])
         && drawable(drawpoints[0+j*3+9][0])
         )
         g.drawLine(drawpoints[2+j*3+9][0] + width / 2,
                    drawpoints[2+j*3+9][1] + height / 2,
                    drawpoints[0+j*3+9][0] + width / 2,
                    drawpoints[0+j*3+9][1] + height / 2);
       }
       
       // Joins 9 + i to 12 + j for the six pairs where i + j != 2, which skips the opposite face
       // centers 9-14, 10-13 and 11-12. Together with the two triangles this gives the twelve
       // octahedron edges.
       for (int j = 0; j < 3; j++) {
         for (int i = 0; i < 3; i++) {
           if (i + j != 2)
             if (drawable(drawpoints[i+9][0])
             && drawable(drawpoints[j+12][0])
             )
             g.drawLine(drawpoints[i+9][0] + width / 2,
                      drawpoints[i+9][1] + height / 2,
                      drawpoints[j+12][0] + width / 2,
                      drawpoints[j+12][1] + height / 2);
         }
       }

     } else
        for (int i = 0; i < pointsnum; i++) {
          // Point mode draws every projected point as one pixel, since a 0 by 0 rectangle covers
          // one pixel, without the drawable test.
          if (pointsnum != 8)
            g.drawRect(drawpoints[i][0] + width / 2,
									 drawpoints[i][1] + height / 2,
									 0, 0);
	}

      // The ball is drawn in both modes: as a filled circle centered on its projection when wider
      // than 2 pixels, and as one pixel otherwise. It is skipped when hidden, too far to the side,
      // or at least as wide as the screen.
      if (numcolors > 2)
        g.setColor( 0xff0000 );
      if (drawable(drawpoints[8][0]) && round < width) {
        if (round > 2)
          g.fillArc(drawpoints[8][0] - round/2 + width / 2,
                    drawpoints[8][1] - round/2 + height / 2,
                    round, round, 0, 360);
        else
          g.drawRect(drawpoints[8][0] + width / 2, drawpoints[8][1] + height / 2, 0, 0);
      }
    }
    
    /**
     * Each pass applies the held key once, requests a repaint and waits about 1 ms on this
     * object's monitor, which wait requires. An interrupt ends the loop.
     */
    public void run() {
      Thread currentThread = Thread.currentThread();
      int time = 1;

      try {
        while (currentThread == thread) {
          second = !second; 
          // Keys 1/3, 2/8 and 4/6 turn rotz, rotx and roty one table step either way with
          // wraparound, then recompute the coefficients. Keys 7/9 move the camera along the
          // horizontal axis S, 5/0 along the vertical axis U, and codes -1/-2 along the view
          // normal.
          switch( keycode ) {
            case '1' : if( second ) break;
              rotz++;
              rotz %= 100;
              calcrotate();
              break;

            case '3' : if( second ) break;
              rotz--;
              if (rotz < 0)
                rotz += 100;
              calcrotate();
              break;
            
            // A step is the coefficient divided by 20, or by 10 along the normal. With a component
            // of 128, the camera moves 6 units per pass, or 12 along the normal.
            case  '7' : originX -= viewSx/20;
              originY -= viewSy/20;
              originZ -= viewSz/20;
              break;
            case  '9' : originX += viewSx/20;
              originY += viewSy/20;
              originZ += viewSz/20;
              break;

            case  '0' : originX += viewUx/20;
              originY += viewUy/20;
              originZ += viewUz/20;
              break;
            case  '5' : originX -= viewUx/20;
              originY -= viewUy/20;
              originZ -= viewUz/20;
              break;

            case  -2  : originX -= normalA / 10;
              originY -= normalB / 10;
              originZ -= normalC / 10;
              break;
            case  -1  : originX += normalA / 10;
              originY += normalB / 10;
              originZ += normalC / 10;
              break;
              
            case '2' : if( second ) break;
              rotx++;
              rotx %= 100;
              calcrotate();
              break;
            case '4' : if( second ) break;
              roty++;
              roty %= 100;
              calcrotate();
              break;

            case '8' : if( second ) break;
              rotx--;
              if (rotx < 0)
                rotx += 100;
              calcrotate();
              break;
            case '6' : if( second ) break;
              roty--;
              if (roty < 0)
                roty += 100;
              calcrotate();
              break;
           
          }
          repaint();
          synchronized (this) {
            wait(time);
          }
        } 
      }catch (InterruptedException e) {
      } 
    }

}
