import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;
import processing.event.MouseEvent;

public class simulaatio15 extends PApplet {
  PGraphics pg;

  // These are the special animation effects (or lack of)
  // the thing will go through one by one
  static Effect[] effects;

  // Length of each effect in milliseconds
  static float[] partTimes = {600,   // Sleeper
          3500,  // Starfield3
          1000,  // Starfield3
          3000,  // Starfield3
          4500,  // Starfield4
          5000,  // Starfield5
          14000 }; // Starfield1

  // Audio player
  Minim minim;
  AudioPlayer player;

  float startTime = -1;
  int activePart = 0;
  int lastPart   = -1;

  public void setup() {
    pg = createGraphics(displayWidth, displayHeight);
    pg.background(0);
    pg.setSize(displayWidth, displayHeight);
    pg.smooth();

    // Starfield1 counts frames, so its clearing times depend on this rate.
    frameRate(25);

    sketchFullScreen();

    // Prepare mp3 player
    minim = new Minim(this);
    print(dataPath("valmet_children_-_ohansevarma_demoedit.mp3"));
    player = minim.loadFile(dataPath("valmet_children_-_ohansevarma_demoedit.mp3"), 2048);

    // Effects in playback order
    effects = new Effect[7];
    effects[0] = new Sleeper();
    effects[1] = new Starfield3();
    effects[2] = new Starfield3();
    effects[3] = new Starfield3();
    effects[4] = new Starfield4();
    effects[5] = new Starfield5();
    effects[6] = new Starfield1();

    // Every effect is set up before playback begins, not when its part starts.
    for (Effect effect : effects) {
      effect.setup(pg);
    }

    // Play the song (file)
    player.play();
  }

  public void draw() {
    // Set starting time if not already done
    if (startTime == -1) {
      // The clock starts at the first frame, not in setup, so setup time is not counted against
      // the first part.
      startTime = millis();
    }
    // Resetting lastPart every frame means the clearing check below fires only on the frame where
    // the part actually changes.
    lastPart = activePart;

    // Each part starts as soon the millis() exceed enough
    float partStartTime = 0;
    // Sum of the lengths of all earlier parts, e.g. for part 2 this is 600 + 3500 = 4100 ms, so
    // part 2 ends once 5100 ms have passed since startTime.
    for (int i = 0; i < activePart; ++i) {
      partStartTime += partTimes[i];
    }

     // Move on to next part if time is up
    if (millis() - partStartTime - startTime > partTimes[activePart]) {
      println((millis() - partStartTime - startTime) + " greater than " + partTimes[activePart] + ", moving on to next part...");
      lastPart = activePart;
      activePart++;
    }

    // The canvas is cleared only when entering parts 4, 5 and 6, so the three Starfield3 parts
    // draw on top of each other's leftovers.
    if ((lastPart == 3 && activePart == 4) || (lastPart == 4 && activePart == 5) || (lastPart == 5 && activePart == 6)){
      println("Last part: " + lastPart + ", active: " + activePart + ", clearing...");
      pg.clear();
      clear();
    }

    // Draw a frame in active part effect
    if (activePart < effects.length) {
      effects[activePart].draw(pg);
    } else {
      // Last part passed, exit!
      exit();
    }
    image(pg, 0, 0);
  }

  // Hand a mouse click to the effect that is playing
  public void mouseClicked(MouseEvent mouse) {
    if (activePart < effects.length) {
      effects[activePart].mouseClicked(mouse);
    }
  }

  // stop the player first and finally the processing part when drawing is needed
  // to be stopped
  public void stop() {
    // The player is closed before Minim is stopped.
    player.close();
    minim.stop();
    super.stop();
  }

  /**
   * This is for each part of anim which has up to N animation effects/sth.
   */
  public interface Effect {
    /**
     * Set everything up if have to
     * @param pg The "canvas" for drawing everything
     */
    void setup(PGraphics pg);

    /**
     * Draw a new frame. New effect frames
     * are to be drawn here.
     * @param pg The "canvas" for drawing everything
     */
    void draw(PGraphics pg);

    /**
     * Handle a mouse click while this effect plays
     * @param mouse The click
     */
    void mouseClicked(MouseEvent mouse);
  }

  public class Sleeper implements Effect {
    public void setup(PGraphics pg) {

    }

    public void draw(PGraphics pg) {
      pg.beginDraw();
      pg.clear();
      pg.endDraw();
    }

    public void mouseClicked(MouseEvent mouse) {

    }
  }

  // Particles flying out from the center, growing with distance
  public class Starfield3 implements Effect {
    int starsize = 5;
    int starcount = 100;
    int s_lo = -12, s_hi = 12;
    float sizeratio = 0.15F;

    PVector[] location;
    PVector[] speed;

    public void setup(PGraphics pg) {
      location = new PVector[starcount];
      speed = new PVector[starcount];

      for (int i = 0; i < starcount; i++) {
        location[i] = new PVector(pg.width/2, pg.height/2);
        // Each instance draws its own random velocities, so the three Starfield3 parts differ.
        speed[i] = new PVector(random(s_lo, s_hi), random(s_lo, s_hi));
      }
    }

    public void draw(PGraphics pg) {
      pg.beginDraw();

      PVector center = new PVector(pg.width/2, pg.height/2);
      for (int i = 0; i < starcount; i++) {
        location[i].add(speed[i]);
        // Size grows with distance, e.g. 5 + 0.15 * 100 = 20 at 100 px from the centre.
        pg.ellipse(location[i].x, location[i].y, starsize + sizeratio * center.dist(location[i]),starsize + sizeratio * center.dist(location[i]));
      }
      pg.endDraw();
    }

    public void mouseClicked(MouseEvent mouse) {
      if (mouseButton == RIGHT) {
          clear();
      }
    }
  }

  // Particles flying out from the center, shrinking with distance
  public class Starfield4 implements Effect {
    int starsize = 50;
    int starcount = 100;
    int s_lo = -8, s_hi = 8;
    float sizeratio = -0.150F;

    PVector[] location;
    PVector[] speed;

    public void setup(PGraphics pg) {
      location = new PVector[starcount];
      speed = new PVector[starcount];

      for (int i = 0; i < starcount; i++) {
        location[i] = new PVector(pg.width/2, pg.height/2);
        speed[i] = new PVector(random(s_lo, s_hi), random(s_lo, s_hi));
      }
    }

    public void draw(PGraphics pg) {
      pg.beginDraw();

      PVector center = new PVector(pg.width/2, pg.height/2);
      for (int i = 0; i < starcount; i++) {
        location[i].add(speed[i]);
        // Size shrinks with distance, e.g. 50 - 0.15 * 200 = 20 at 200 px from the centre.
        pg.ellipse(location[i].x, location[i].y, starsize + sizeratio * center.dist(location[i]),starsize + sizeratio * center.dist(location[i]));
      }
      pg.endDraw();
    }

    public void mouseClicked(MouseEvent mouse) {
      if (mouseButton == RIGHT) {
          clear();
      }
    }
  }

  // Experimental Circles wow
  public class Starfield5 implements Effect {
    int w, h;
    int starsize = 5;
    int starcount = 2;
    float sizeratio = 0.35F;
    PVector[] location;
    PVector[] speed;
    float anglespeed;
    float angle[];

    PVector center = new PVector(w/2, h/2);

    public void setup(PGraphics pg) {
      w = pg.width;
      h = pg.height;
      background(0);
      size(w, h);
      smooth();

      sketchFullScreen();

      location = new PVector[starcount];
      speed = new PVector[starcount];
      angle = new float[starcount];

      for (int i = 0; i < starcount; i++) {
        location[i] = new PVector(w/2, h/2);
      }
      // Starfield5 sets angle and speed for indices 0 and 1 only, so starcount has to stay 2.
      angle[0] = HALF_PI;
      angle[1] = PI + HALF_PI;
      speed[0] = new PVector(0.0F, -0.5F);
      speed[1] = new PVector(0.0F, 0.5F);

      anglespeed = 0.001F;
    }

    public void draw(PGraphics pg) {
      pg.beginDraw();

      PVector center = new PVector(pg.width/2, pg.height/2);
      for (int i = 0; i < starcount; i++) {

        // The turn rate grows with distance from the centre, so the circles tighten as the point
        // moves outwards.
        angle[i] += anglespeed * center.dist(location[i]);

        // Aim new point in new direction
        location[i].add(new PVector(25 * cos(angle[i]), 25 * sin(angle[i])));

        // Drift vertically
        location[i].add(speed[i]);

        println("angle: " + angle[i] + " cos: " + cos(angle[i]) + " sin: " + sin(angle[i]));

        pg.ellipse(location[i].x, location[i].y, starsize + sizeratio * center.dist(location[i]),starsize + sizeratio * center.dist(location[i]));
      }

      pg.endDraw();
    }

    public void mouseClicked(MouseEvent mouse) {
      if (mouseButton == RIGHT) {
          clear();
      }
    }
  }

  // Effect: Random particle positions
  public class Starfield1 implements Effect {
    int starsize = 10;
    int starcount = 100;

    PVector[] location;
    int frame = 0;

    public void setup(PGraphics pg) {
      pg.background(0);
      pg.smooth();

      location = new PVector[starcount];

      for (int i = 0; i < starcount; i++) {
        location[i] = new PVector(pg.width/2, pg.height/2);
      }
    }

    public void draw(PGraphics pg) {
      pg.beginDraw();

      // Clear the screen and canvas at a few fixed frames
      frame++;
      // At 25 frames per second these are about 4 s, 8 s and 9.2 s into this 14000 ms part.
      if (frame == 100 || frame == 200 || frame == 230) {
        clear();
        pg.clear();
      }

      for (int i = 0; i < starcount; i++) {
        location[i].add(new PVector(random(-12, 12), random(-12, 12)));

        pg.ellipse(location[i].x, location[i].y, starsize, starsize);
      }

      pg.endDraw();
    }

    public void mouseClicked(MouseEvent mouse) {
      if (mouseButton == RIGHT) {
          clear();
      }
      if (mouseButton == LEFT) {
      }
    }
  }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop", "simulaatio15" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }

}
