/*
 * Tests the demo by starting it in a real window with drawing stopped, then advancing it one frame
 * at a time with step(), which calls redraw() and polls frameCount. The at() helper shifts
 * startTime back by the summed partTimes so the sketch's clock sits at a chosen part. The canvas()
 * helper paints or clears the shared pg buffer before a frame, so the pixels afterward show what
 * that frame cleared or drew. Tests also overwrite the effects' public fields (speed, frame) to
 * make the drawing predictable. Each test gets a fresh Demo from start() and tears it down in
 * end().
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;
import processing.event.MouseEvent;

// Runs under a display, with stubs/asound.conf as the sound card (see README and pom.xml).
public class simulaatio15Test {
  /**
   * Opaque red in ARGB; it differs from 0, the value clear() leaves, so one pixel shows whether a
   * frame cleared the buffer.
   */
  static final int RED = 0xFFFF0000;

  // The demo as main() starts it, drawn one frame at a time; exit() runs, but does not end this JVM.
  static class Demo extends simulaatio15 {
    /**
     * Written from the sketch's thread and read by the test thread; volatile makes the write
     * visible.
     */
    volatile boolean exited;

    public void setup() {
      super.setup();
      // With no loop, frames are drawn only when step() calls redraw().
      noLoop();
    }

    protected void exitActual() {
      exited = true;
    }
  }

  Demo demo;
  PGraphics pg;
  int cx, cy;

  @Before
  public void start() throws InterruptedException {
    demo = new Demo();
    PApplet.runSketch(new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop", "simulaatio15" }, demo);
    // The sketch runs on its own thread, so the test waits for it to set up and draw.
    until(() -> demo.frameCount > 1); // setup() and the first frame, drawn even without loop()
    pg = demo.pg;
    cx = pg.width / 2;
    cy = pg.height / 2;
  }

  @After
  public void end() {
    demo.exit();
    demo.stop();
    demo.frame.dispose();
  }

  /**
   * Checks the condition before the clock, so a condition that is already true returns at once;
   * otherwise it polls every 5 ms and fails after 10 s.
   */
  static void until(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  void step() throws InterruptedException {
    int frame = demo.frameCount;
    demo.redraw();
    until(() -> demo.frameCount > frame);
  }

  // Puts the clock at the start of a part
  void at(int part) {
    // For example, at(2) sets startTime to millis() minus (partTimes[0] + partTimes[1]), so the
    // elapsed time equals exactly the length of parts 0 and 1.
    float before = 0;
    for (int i = 0; i < part; i++) {
      before += simulaatio15.partTimes[i];
    }
    demo.activePart = part;
    demo.startTime = demo.millis() - before;
  }

  void canvas(boolean red) {
    pg.beginDraw();
    if (red) {
      pg.background(RED);
    } else {
      pg.clear();
    }
    pg.endDraw();
  }

  boolean drawnAt(PVector p) {
    // Rounds to the nearest pixel; any nonzero value counts as drawn, which only means something
    // after canvas(false).
    return pg.get(Math.round(p.x), Math.round(p.y)) != 0;
  }

  @Test
  public void partsRunInOrderClearingOnlyOnEnteringParts4To6ThenExit() throws InterruptedException {
    float ends = 0;
    for (int part = 0; part < 7; part++) {
      canvas(true);
      step();
      assertEquals(part, demo.activePart);
      assertEquals(part == 0 ? 0 : RED, pg.get(0, 0)); // Sleeper clears every frame itself

      ends += simulaatio15.partTimes[part];
      // Elapsed time becomes 1 ms past the end of this part, so the next frame must enter the
      // following part.
      demo.startTime = demo.millis() - ends - 1;
      canvas(true);
      assertFalse(demo.exited);
      step();
      assertEquals(part + 1, demo.activePart);
      // For example, part 3 leads into part 4, which must leave 0 at the corner; entering parts 1
      // to 3 and 7 leaves it red.
      assertEquals("entering part " + (part + 1), part >= 3 && part <= 5 ? 0 : RED, pg.get(0, 0));
    }
    assertTrue(demo.exited);
  }

  @Test
  public void soundtrackPlaysTheDataFileUntilStop() throws InterruptedException {
    assertEquals(new File("data/valmet_children_-_ohansevarma_demoedit.mp3").getAbsolutePath(),
        demo.player.getMetaData().fileName());
    // The wait holds until playback has actually advanced.
    until(() -> demo.player.position() > 0);
    demo.stop();
    // The wait holds until stop() has released every line on the default mixer.
    until(() -> AudioSystem.getMixer(null).getSourceLines().length == 0);
  }

  @Test
  public void starfield3And4MoveOutGrowingAndShrinkingWithDistance() throws InterruptedException {
    simulaatio15.Starfield3 grows = (simulaatio15.Starfield3) simulaatio15.effects[1];
    simulaatio15.Starfield4 shrinks = (simulaatio15.Starfield4) simulaatio15.effects[4];
    for (int part : new int[] { 1, 4 }) {
      PVector[] speed = part == 1 ? grows.speed : shrinks.speed;
      for (int i = 0; i < speed.length; i++) {
        // Every star then moves 10 px right per frame.
        speed[i] = new PVector(10, 0);
      }
      at(part);
      canvas(false);
      for (int n = 1; n <= 10; n++) {
        step();
        // For example, at n = 2, part 1 expects a size of 8 and part 4 expects 47.
        float size = part == 1 ? 5 + 1.5F * n : 50 - 1.5F * n;
        int right = pg.width - 1;
        // Scans the centre row leftward from the right edge to the first drawn pixel.
        while (right > cx && pg.get(right, cy) == 0) {
          right--;
        }
        // The right edge of a star is its centre plus half its size, so at n = 2 in part 1 it is
        // cx + 20 + 4, give or take 2 px.
        assertEquals("part " + part + " frame " + n, cx + 10 * n + size / 2, right, 2);
      }
    }
  }

  @Test
  public void starfield5CirclesTwoOppositePointsThatDrift() throws InterruptedException {
    PVector[] location = ((simulaatio15.Starfield5) simulaatio15.effects[5]).location;
    at(5);
    canvas(false);
    for (int n = 1; n <= 40; n++) {
      PVector before = location[0].get();
      step();
      if (n == 1) {
        assertEquals(cy + 25 - 0.5F, location[0].y, 0.01); // a quarter turn in, drifting up
      }
      // Each frame moves the point 25 px.
      assertEquals(25, PVector.dist(before, location[0]), 0.5);
      // The two points mirror each other through the screen centre.
      assertEquals(cx - location[0].x, location[1].x - cx, 0.5);
      assertEquals(cy - location[0].y, location[1].y - cy, 0.5);
      assertTrue(drawnAt(location[0]) && drawnAt(location[1]));
    }
  }

  @Test
  public void starfield1WandersAndClearsAtFrames100And200And230() throws InterruptedException {
    simulaatio15.Starfield1 wander = (simulaatio15.Starfield1) simulaatio15.effects[6];
    at(6);
    for (int frame : new int[] { 100, 200, 229, 230 }) {
      // The next frame then runs with the counter at the chosen frame number.
      wander.frame = frame - 1;
      canvas(true);
      PVector before = wander.location[0].get();
      step();
      assertEquals("frame " + frame, frame == 229 ? RED : 0, pg.get(0, 0));
      PVector moved = PVector.sub(wander.location[0], before);
      // Each move is nonzero and at most 12 px on each axis.
      assertTrue(moved.mag() > 0 && Math.abs(moved.x) <= 12 && Math.abs(moved.y) <= 12);
      for (PVector p : wander.location) {
        assertTrue(drawnAt(p));
      }
    }
  }

  /**
   * Counts pixels of the sketch window, not pg, whose RGB is pure white, ignoring alpha.
   */
  int whiteOnScreen() {
    demo.loadPixels();
    int white = 0;
    for (int p : demo.pixels) {
      white += (p & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
    }
    return white;
  }

  @Test
  public void rightClickDuringAPartClearsTheScreenLeftClickDoesNot() throws InterruptedException {
    at(1);
    step();
    int shown = whiteOnScreen();
    assertTrue(shown > 0);
    demo.postEvent(new MouseEvent(null, 0, MouseEvent.CLICK, 0, cx, cy, PApplet.LEFT, 1));
    assertEquals(shown, whiteOnScreen());
    demo.postEvent(new MouseEvent(null, 0, MouseEvent.CLICK, 0, cx, cy, PApplet.RIGHT, 1));
    assertEquals(0, whiteOnScreen());
  }
}
