/*
 * Checks that the main menu's fourth item ends the MIDlet, so the emulator no longer reports
 * Eredita.instance as current.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
  @Test
  public void esciEndsTheMidlet() throws Exception
  {
    QuizCanvas canvas = Phone.start();
    Phone.press(Phone.FIRE);
    assertSame(Eredita.instance, MIDletBridge.getCurrentMIDlet());
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    // Only pressed, not released; the wait that follows watches the current MIDlet, not lastKey.
    canvas.keyPressed(Phone.FIRE);
    Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Eredita.instance);
    assertNotSame(Eredita.instance, MIDletBridge.getCurrentMIDlet());
  }
}
