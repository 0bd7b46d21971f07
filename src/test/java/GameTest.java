/*
 * Plays one whole game on a single shared canvas, so the two tests depend on each other and on the
 * name order that the annotation fixes. The first test waits out question one, and the second
 * answers the other nine and reads the score screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game on Normale: the first question left to time out, then six right and three wrong. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
  static QuizCanvas canvas;

  @BeforeClass
  public static void startGame() throws Exception
  {
    canvas = Phone.start();
    Phone.startGame(1);
  }

  @Test
  public void a_timeOverShowsItsPanel() throws Exception
  {
    Phone.waitForQuestion(1);
    // State 4 is the time-over panel, reached here with no key pressed.
    Phone.waitUntil(() -> canvas.screenState == 4);
    assertEquals(0, canvas.secondsLeft);
  }

  @Test
  public void b_tenQuestionsThenTheScore() throws Exception
  {
    InputStream in = getClass().getResourceAsStream("/img/medio.txt");
    // The \A delimiter makes next() return the whole resource as one string.
    String medio = new Scanner(in, "US-ASCII").useDelimiter("\\A").next();
    for (int number = 2; number <= 10; number++)
    {
      Phone.waitForQuestion(number);
      String statement = canvas.questions[number - 1];
      // Each drawn question must appear in medio.txt as a full statement;answer line.
      assertTrue(statement, medio.contains("\n" + statement + ";" + canvas.correctAnswers[number - 1] + "\n"));
      // Questions 2 to 7 are answered right and 8 to 10 wrong, which gives the six shown in the
      // score.
      Phone.answer(number <= 7);
    }
    Phone.waitUntil(() -> canvas.screenState == 7);
    assertEquals("6 domande", canvas.scoreText);
    assertEquals("non vai", canvas.commentLine1);
    assertEquals("affatto male!", canvas.commentLine2);
    Phone.press(Phone.FIRE);
    assertEquals(9, canvas.screenState);
  }
}
