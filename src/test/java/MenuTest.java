/*
 * Walks the menus on one shared canvas, so each test starts where the one before it left off, in
 * the name order that the annotation fixes. The screen states seen are 0 for the intro, 9 for the
 * main menu, 10 for the instructions, 11 for the menu behind the third main item and 12 for the
 * scrolling credits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The intro and the main menu's screens, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
  static QuizCanvas canvas;

  @BeforeClass
  public static void startPhone() throws Exception
  {
    canvas = Phone.start();
  }

  @Test
  public void a_introThenMainMenu() throws Exception
  {
    assertEquals(0, canvas.screenState);
    Phone.press(Phone.FIRE);
    assertEquals(9, canvas.screenState);
    assertEquals(0, canvas.selectedIndex);
  }

  @Test
  public void b_instructionsUntilAKey() throws Exception
  {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(10, canvas.screenState);
    // Still 10 after the wait, so the instructions leave only on a key, not by a timer.
    Thread.sleep(300);
    assertEquals(10, canvas.screenState);
    Phone.press(Phone.UP);
    assertEquals(9, canvas.screenState);
  }

  @Test
  public void c_creditsScrollWhileAKeyIsHeld() throws Exception
  {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(11, canvas.screenState);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(12, canvas.screenState);

    canvas.keyPressed(Phone.DOWN);
    // Holding DOWN keeps the credits scrolling, with slideOffset falling step by step until it
    // reaches -6 or less.
    Phone.waitUntil(() -> canvas.slideOffset <= -6);
    canvas.keyReleased(Phone.DOWN);
    // lastKey back at 0 shows the loop has taken the release, and the sleep then checks that the
    // scroll has stopped.
    Phone.waitUntil(() -> canvas.lastKey == 0);
    int stopped = canvas.slideOffset;
    Thread.sleep(300);
    assertEquals(stopped, canvas.slideOffset);

    canvas.keyPressed(Phone.UP);
    Phone.waitUntil(() -> canvas.slideOffset > stopped);
    canvas.keyReleased(Phone.UP);
    Phone.waitUntil(() -> canvas.lastKey == 0);

    Phone.press(Phone.FIRE);
    assertEquals(11, canvas.screenState);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(9, canvas.screenState);
  }

  @Test
  public void d_pauseAndResumeKeepTheOneGameLoop() throws Exception
  {
    Phone.press(Phone.DOWN);
    // Pausing and restarting through MIDletBridge must keep both the screen and the cursor, and
    // one DOWN moving the cursor from 1 to exactly 2 shows the key was handled once.
    MIDletBridge.getMIDletAccess(Eredita.instance).pauseApp();
    MIDletBridge.getMIDletAccess(Eredita.instance).startApp();
    Thread.sleep(500);
    assertEquals(9, canvas.screenState);
    assertEquals(1, canvas.selectedIndex);
    Phone.press(Phone.DOWN);
    assertEquals(2, canvas.selectedIndex);
  }
}
