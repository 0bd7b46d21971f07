/*
 * Checks the stored sound setting on one canvas, with the tests depending on each other in name
 * order. The record store starts empty, the options menu's first item flips and saves the setting,
 * and a game started afterwards creates no player.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sound setting: its default, the options menu's switch and its store, and a game without sound. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest
{
  static QuizCanvas canvas;

  @BeforeClass
  public static void startPhone() throws Exception
  {
    canvas = Phone.start();
  }

  @Test
  public void a_withNoStoreTheSoundIsOn() throws Exception
  {
    // listRecordStores returns null when no record store exists, so the default here comes from no
    // stored data.
    assertNull(RecordStore.listRecordStores());
    canvas.musicEnabled = false;
    canvas.loadSettings();
    assertTrue(canvas.musicEnabled);
  }

  @Test
  public void b_optionsSonoroFlipsAndStoresTheSetting() throws Exception
  {
    Phone.press(Phone.FIRE);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    assertFalse(canvas.musicEnabled);
    canvas.musicEnabled = true;
    // Setting the field on and reloading shows that the off value came from the store.
    canvas.loadSettings();
    assertFalse(canvas.musicEnabled);
  }

  @Test
  public void c_withTheSoundOffNothingPlays() throws Exception
  {
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.waitUntil(() -> canvas.screenState == 6);
    canvas.keyPressed(Phone.FIRE);
    Phone.waitForQuestion(1);
    Thread.sleep(300);
    assertNull(canvas.player);
  }
}
