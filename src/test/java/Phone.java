import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the host does (MicroEmulator, headless) and drives its canvas with keys.
 */
public class Phone
{
  public static final int UP = 1;
  public static final int DOWN = 6;
  public static final int FIRE = 20;
  public static final int PAUSE = 32;

  /** Starts the MIDlet and waits for its intro. */
  public static QuizCanvas start() throws Exception
  {
    Headless.main(new String[] { "--appclassloader", "system", "Eredita" });
    QuizCanvas canvas = Eredita.instance.gameLoop;
    waitUntil(() -> canvas.screenState == 0);
    return canvas;
  }

  /** Presses and releases a key, then waits until a game loop has taken it. */
  public static void press(int key) throws Exception
  {
    QuizCanvas canvas = Eredita.instance.gameLoop;
    canvas.keyPressed(key);
    canvas.keyReleased(key);
    waitUntil(() -> canvas.lastKey == 0);
  }

  /** From the intro: Gioca, then the difficulty that many rows down, and its first question. */
  public static void startGame(int difficulty) throws Exception
  {
    QuizCanvas canvas = Eredita.instance.gameLoop;
    press(FIRE);
    press(FIRE);
    waitUntil(() -> canvas.screenState == 6);
    for (int i = 0; i < difficulty; i++)
    {
      press(DOWN);
    }
    canvas.keyPressed(FIRE);
  }

  /** Waits until the question with that number is sliding in, when it takes keys. */
  public static void waitForQuestion(int number) throws Exception
  {
    QuizCanvas canvas = Eredita.instance.gameLoop;
    waitUntil(() -> canvas.screenState == 1 && canvas.questionNumber == number && canvas.slideOffset < canvas.slideSteps);
  }

  /** Answers the question showing, right or wrong, and waits for the panel that tells which. */
  public static void answer(boolean right) throws Exception
  {
    QuizCanvas canvas = Eredita.instance.gameLoop;
    int correct = canvas.correctAnswers[canvas.questionNumber - 1];
    if ((right ? correct : 1 - correct) == 1)
    {
      press(DOWN);
    }
    canvas.keyPressed(FIRE);
    waitUntil(() -> canvas.screenState == (right ? 2 : 3));
  }

  public static void waitUntil(Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }
}
