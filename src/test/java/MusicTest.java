/*
 * Runs one game on the first difficulty with the sound on, sharing the canvas across tests in name
 * order. assertPlaying checks the track number, the player's state and that its media time moves.
 * The pause menu is opened with PAUSE, and its items, in the order the cursor reaches them,
 * resume, switch the sound and end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The music of a game with the sound on, and the pause menu of its questions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest
{
  static QuizCanvas canvas;

  @BeforeClass
  public static void startGame() throws Exception
  {
    canvas = Phone.start();
    Phone.startGame(0);
  }

  static void assertPlaying(int track) throws Exception
  {
    assertEquals(track, canvas.currentTrack);
    assertEquals(Player.STARTED, canvas.player.getState());
    // A started player whose media time passes 0 is really advancing, not just marked as started.
    Phone.waitUntil(() -> canvas.player.getMediaTime() > 0);
  }

  @Test
  public void a_questionPlaysTheLoopAndEachAnswerItsJingle() throws Exception
  {
    Phone.waitForQuestion(1);
    // Track 0 is the question loop, 1 is the right-answer jingle and 2 is the wrong-answer one.
    assertPlaying(0);
    Phone.answer(true);
    assertPlaying(1);
    Phone.waitForQuestion(2);
    Phone.answer(false);
    assertPlaying(2);
  }

  @Test
  public void b_spaceOpensAndClosesThePauseMenuAndContinuaCloses() throws Exception
  {
    Phone.waitForQuestion(3);
    Phone.press(Phone.PAUSE);
    assertTrue(canvas.pauseMenuOpen);
    Phone.press(Phone.PAUSE);
    assertFalse(canvas.pauseMenuOpen);
    Phone.press(Phone.PAUSE);
    Phone.press(Phone.FIRE);
    assertFalse(canvas.pauseMenuOpen);
    assertEquals(1, canvas.screenState);
  }

  @Test
  public void c_pauseMenuSoundItemStopsAndRestartsTheMusic() throws Exception
  {
    Phone.waitForQuestion(4);
    Player loop = canvas.player;
    Phone.press(Phone.PAUSE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertFalse(canvas.musicEnabled);
    // Turning the sound off closes the loop's player, and setting the field back and reloading
    // shows that the off state was stored.
    assertEquals(Player.CLOSED, loop.getState());
    canvas.musicEnabled = true;
    canvas.loadSettings();
    assertFalse(canvas.musicEnabled);

    // The menu is still open with the cursor on the sound item, so FIRE turns the sound back on
    // with a new player.
    Phone.press(Phone.FIRE);
    assertTrue(canvas.musicEnabled);
    assertNotSame(loop, canvas.player);
    assertPlaying(0);
    canvas.musicEnabled = false;
    canvas.loadSettings();
    assertTrue(canvas.musicEnabled);
  }

  @Test
  public void d_pauseMenuEsciEndsTheMidlet() throws Exception
  {
    Phone.waitForQuestion(5);
    Phone.press(Phone.PAUSE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    canvas.keyPressed(Phone.FIRE);
    Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Eredita.instance);
  }
}
