/*
 * Checks three canvas routines directly on a started MIDlet's canvas, with no menu driving.
 * loadQuestions turns each line of a resource into a byte-array record of the form
 * statement;answer. shuffleQuestions fills ten question slots from those records, and askChoice
 * lays a question out into textLines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The question file's reader, the draw of ten questions and the question's word wrap. */
public class QuestionRulesTest
{
  static QuizCanvas canvas;

  @BeforeClass
  public static void startPhone() throws Exception
  {
    canvas = Phone.start();
  }

  @Test
  public void loadQuestionsReadsLfAndCrlfFilesAlike() throws Exception
  {
    canvas.loadQuestions("/img/facile.txt");
    assertEquals(12, canvas.questionData.length);
    assertEquals("Roma e' la capitale d'Italia;0", new String(canvas.questionData[0]));
    assertEquals("Una settimana ha otto giorni;1", new String(canvas.questionData[11]));

    // CRLF line ends must give the same records, with no carriage return left on either one.
    canvas.loadQuestions("/crlf.txt");
    assertEquals(2, canvas.questionData.length);
    assertEquals("Uno;0", new String(canvas.questionData[0]));
    assertEquals("Due;1", new String(canvas.questionData[1]));
  }

  @Test
  public void shuffleQuestionsFillsTenSlotsWithDifferentRecords() throws Exception
  {
    canvas.loadQuestions("/img/difficile.txt");
    Set<String> records = new HashSet<String>();
    for (byte[] record : canvas.questionData)
    {
      records.add(new String(record));
    }
    canvas.shuffleQuestions();
    Set<String> drawn = new HashSet<String>();
    for (int i = 0; i < 10; i++)
    {
      assertTrue(canvas.questions[i], records.contains(canvas.questions[i] + ";" + canvas.correctAnswers[i]));
      // Set.add returns false for a repeat, so no record may be drawn twice.
      assertTrue(canvas.questions[i], drawn.add(canvas.questions[i]));
      assertEquals("Vero", canvas.answerOptions[i][0]);
      assertEquals("Falso", canvas.answerLabels[i][1]);
    }
  }

  @Test
  public void askChoiceWrapsWithinTheWidthAndBreaksAtNewline() throws Exception
  {
    String text = "La Repubblica Italiana nacque con il referendum del 1946\nVero";
    String options[] = { "Vero", "Falso" };
    // Runs on a daemon thread so the test can inspect the layout while askChoice runs, and the JVM
    // need not wait for that thread at exit.
    Thread question = new Thread(() -> canvas.askChoice(text, options, 0, options));
    question.setDaemon(true);
    question.start();
    Phone.waitUntil(() -> canvas.screenState == 1);

    StringBuffer joined = new StringBuffer();
    int lines = 0;
    for (String line : canvas.textLines)
    {
      if (line != null)
      {
        assertFalse(line.contains("\n"));
        assertTrue(line, canvas.smallFont.stringWidth(line) <= canvas.width - 80);
        // Joining the lines with single spaces must rebuild the text with its newline turned into
        // a space, so breaks fall only at spaces or at the newline and nothing is lost.
        joined.append(lines++ == 0 ? "" : " ").append(line);
      }
    }
    assertTrue(lines > 2);
    assertEquals("Vero", canvas.textLines[lines - 1]);
    assertEquals(text.replace('\n', ' '), joined.toString());
  }
}
