/*
 * Runs a ten-question quiz game on a MIDP canvas: one loop in run() drives every screen, and
 * drawFrame paints whichever screen screenState names. The loop methods set screenState and shared
 * fields such as selectedIndex, slideOffset, animFrame and blinkOn, poll lastKey once per pass,
 * clear it after acting and call refresh(). keyPressed and keyReleased only record key codes, so
 * input is handled on the loop thread. A round loads a difficulty file with loadQuestions, copies
 * ten random records into the question arrays with shuffleQuestions, asks each through askChoice
 * and ends on a score screen; loadSettings and saveSettings keep the music flag in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class QuizCanvas extends MusicCanvas implements Runnable
{   
  /**
   * Obtained in the constructor from Eredita.instance; run() uses it to make this canvas the
   * current screen before anything is loaded.
   */
  public Display display;
  
  public FrameTimer frameTimer = new FrameTimer();
  
  public boolean active;
  
  public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL);
  public Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  /**
   * The four heights are filled once by loadImages from the fonts; every text layout in drawFrame
   * and askChoice steps by these values, so they read 0 until then.
   */
  public int boldFontHeight;
  public int defaultFontHeight;
  public int largeFontHeight;
  public int smallFontHeight;
  
  /**
   * Extra vertical pixels between wrapped question lines, used both when askChoice decides how
   * many lines fit and when drawFrame steps down the screen.
   */
  public int lineGap = 3;
  
  public Font defaultFont;
  public Font largeFont;
  
  // Database
  public byte questionData[][];
  
  /**
   * Latest key code from keyPressed; the loops treat 0 as no key and reset it to 0 after acting,
   * so each press is consumed once, except in the credits scroller where a held key keeps acting
   * until release.
   */
  public int lastKey;
  /**
   * Set by keyReleased; only the credits scroller reads it, clearing both it and lastKey so a
   * scroll step stops once the key is let go.
   */
  public int lastReleasedKey;
  
  public Image pipeIdle;
  public Image pipeSelected;
  /**
   * pipeCurrent is never loaded itself: askChoice points it at pipeSelected, pipeIdle, pipeCorrect
   * or pipeAlt to show the state of the highlighted answer.
   */
  public Image pipeCurrent;
  public Image pipeAlt;
  public Image pipeCorrect;
  /**
   * Replaced per screen by loadBackground; a failed load keeps the previous image.
   */
  public Image background;
  public Image timerImage;
  public Image questionImage;
  public Image panelImage;
  /**
   * One shared generator for question picks, background choice and transition style.
   */
  public Random random = new Random();
    
  // Question and answers
  public String questions[] = {
      "Dalila tolse i poteri a Sansone tagliandogli:",
      "'Algia' significa 'Dolore'",
      "Un'ape non ancora adulta:",
      "Orazio e' un personaggio di 'Braccio di Ferro'",
      "La 'Gente' di James Joyce: ",
      "I fenici inventarono la calce grazie alla sabbia",
      "Dove nacque nel 1865 Rudyard Kipling?",
      "Il Tamigi conflusce nel Mare del Nord",
      "E' un mammifero:",
      "La 'galalite' e' un esplosivo"
  };
  /**
   * The question, option and answer arrays start with built-in entries, but shuffleQuestions
   * overwrites all ten slots each game with records from the loaded file and "Vero"/"Falso"
   * options; index i across all of them describes question i.
   */
  public String answerOptions[][] = {
     { "I capelli", "Le unghie" },
     { "Vero", "Falso" },
     { "Tosa", "Pupa" },
     { "Vero", "Falso" },
     { "di Dublino", "di Roma" },
     { "Vero", "Falso" },
     { "Bombay", "Londra" },
     { "Vero", "Falso" },
     { "Allocco", "Toporagno" },
     { "Vero", "Falso" }
  };
  /**
   * run passes answerLabels to askChoice as the list shown while choosing and answerOptions as the
   * list shown once an answer is locked in; the two differ only where a second entry reads
   * "L'altra".
   */
  public String answerLabels[][] = {
    { "I capelli", "L'altra" },
    { "Vero", "Falso" },
    { "Tosa", "L'altra" },
    { "Vero", "Falso" },
    { "di Dublino", "L'altra" },
    { "Vero", "Falso" },
    { "Bombay", "L'altra" },
    { "Vero", "Falso" },
    { "Allocco", "L'altra" },
    { "Vero", "Falso" }
  };  
  /**
   * Each value is the index, 0 or 1, of the right entry for the matching question; askChoice
   * compares the final selectedIndex with it.
   */
  public int correctAnswers[] = { 0, 0, 1, 1, 0, 1, 0, 0, 1, 1 }; 
  /**
   * Highlighted row of the in-question pause menu, 0 to 2 (continue, sound, exit); askChoice
   * resets it to 0 at every question.
   */
  public int pauseMenuIndex;
    
  // Current question
  public int questionNumber;
  
  /**
   * Picks the drawFrame branch: 0 intro, 1 question, 2, 3 and 4 the result panel for right, wrong
   * and timeout, 5 transition, 6 difficulty, 7 score, 8 SMS screen, 9 main menu, 10 instructions,
   * 11 options, 12 credits, 13 question slide-out, 14 SMS costs. The starting -1 matches no case,
   * so only the busy box could be drawn.
   */
  public int screenState = -1;
  
  /**
   * Flipped by the loops every few passes; the intro and score prompts and the main menu highlight
   * are drawn only while it is true.
   */
  public boolean blinkOn = true;
    
  /**
   * gridOffset counts the transition step from 0 to gridSpacing; gridType, 0 to 2, picks
   * horizontal lines, vertical lines or a growing fill.
   */
  public int gridOffset;
  public int gridType;
  public int gridSpacing = 20;
  /**
   * animSteps is the divisor for the result panel and difficulty-row easing; animFrame runs up to
   * it, so animFrame/animSteps is the fraction of the move done, e.g. animFrame 3 puts a panel 3/7
   * of the way to its target.
   */
  public int animSteps   = 7;
  public int animFrame;
  /**
   * slideOffset from 0 to slideSteps slides the question image and answer pipes in; the credits
   * screen reuses it as a clamped scroll position.
   */
  public int slideOffset;
  public int slideSteps = 7;
  
  /**
   * Filled after the tenth question from the count of right answers and drawn on the score screen,
   * state 7.
   */
  public String scoreText;
  public String commentLine1;
  public String commentLine2;
  
  /**
   * While true, drawFrame adds a centred "attendere prego..." box over whatever screen it draws.
   */
  public boolean busy = false;
    
  // Globals
  public int optionOffsets[] = new int[3];
  /**
   * Highlighted row of whichever menu or answer list is showing; askChoice sets it to -1 during
   * flash frames so no row is drawn selected.
   */
  public int selectedIndex;
  /**
   * The answer list drawn as pipes; askChoice swaps it from the choosing list to the result list
   * after an answer. textLines holds the wrapped question, with null slots after the last line.
   */
  public String options[];
  public String textLines[];
  
  /**
   * Seconds shown in the timer bubble; askChoice starts it at 10 and counts it down.
   */
  public int secondsLeft;
  /**
   * While true, askChoice routes keys to the pause menu instead of the answer list, and drawFrame
   * draws that menu over the question.
   */
  public boolean pauseMenuOpen = false;
  
  /**
   * Only fetches the Display and the medium and large bold fonts; images, font heights and
   * settings wait for loadImages in run().
   */
  public QuizCanvas()
  {
    super();
    display = Display.getDisplay(Eredita.instance);
    defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  }
  
  /**
   * Runs on the event thread and only records the code, which the loop thread reads on its next
   * pass.
   */
  public void keyPressed(int key)
  {
    lastKey = key;     
  }
    
  public void keyReleased(int key)
  {
    lastReleasedKey = key;
  }
  
  /**
   * Leaving the screen for any reason shuts the whole application down through exitApp.
   */
  public void hideNotify()
  {
    exitApp();
  }
  
  /**
   * Stops the music and destroys the MIDlet; any exception from either is swallowed, so the
   * caller's loop carries on if shutdown throws.
   */
  public void exitApp()
  {
    try
    {
      stopMusic();
      Eredita.instance.destroyApp(true);   
    }
    catch (Exception e)
    {
    }
  }
  
  /**
   * Caches the four font heights, loads the pipe, timer, question and panel images, then reads the
   * saved music flag before setResourcePaths names the loop, right-answer and wrong-answer tracks.
   */
  public void loadImages()
  {
    smallFontHeight = smallFont.getHeight();
    boldFontHeight = boldSmallFont.getHeight();    
    defaultFontHeight = defaultFont.getHeight();
    largeFontHeight = largeFont.getHeight();
    
	  // All images share one try, so if one createImage throws, every image after it in this block
	  // is left null.
	  try
    {
      pipeIdle = Image.createImage("/img/tubo0.png");
      pipeSelected = Image.createImage("/img/tubo1.png");
      pipeAlt = Image.createImage("/img/tubo2.png");
      pipeCorrect = Image.createImage("/img/tubo3.png");
      timerImage = Image.createImage("/img/timer.png");
      questionImage = Image.createImage("/img/question.png");
      panelImage = Image.createImage("/img/panel.png");      	  
    }
    catch (Exception e)
    {           
    }   
    
    // SND
    loadSettings();
    setResourcePaths("img/loop.mid", "img/esatto.mid", "img/sbagliato.mid");
  }
  
  /**
   * Any load failure is ignored and the previous background stays in place.
   */
  public void loadBackground(String file)
  {
    try
    {
      background = Image.createImage(file);
    }
    catch(Exception e) {}
  }
  
  /**
   * Shows the intro until any key, then loops forever over main menu, difficulty choice, a
   * ten-question round and the score screen; the inner loop has no exit, so the intro is shown
   * only once.
   */
  public void run()
  {         
    display.setCurrent(this);
    loadImages();
    loadBackground("/img/logo.jpg");
    
    // Show main intro screen
    lastKey = 0;
    screenState = 0;
    blinkOn = true;
    
    // The counter flips blinkOn on every sixth pass, since the test sees the value before the
    // increment reach 5.
    int blinkCounter = 0;
    
    while (true)
    {
      // waitForFrame(0) at the top of a pass and waitForFrame(100) before refresh() bracket every
      // loop pass in this class.
      frameTimer.waitForFrame(0);
      
      if (lastKey != 0)
      {         
        while (true)
        {          
          showMainMenu();
            
          loadBackground("/img/fondino1.jpg");
          
          // Choose difficulty level
          int kind = chooseDifficulty();
          
          // chooseDifficulty's result, 0 to 2, indexes the file names below, so its range must
          // match this array's length.
          refresh();
          
          // The chosen file is read into questionData, then shuffleQuestions fills slots 0 to 9 of
          // the question, answer and correctAnswers arrays that the loop below reads by index.
          String difficulty[] = {
            "facile.txt",
            "medio.txt",
            "difficile.txt"
          };
          
          // Load questions
          loadQuestions("/img/" + difficulty[kind]);
          
          // Pick random questions
          shuffleQuestions();
          
          int correct = 0;
          
          // One pass per question: random background, restart track 0, ask, play the result track,
          // animate the result panel, hold it, then run the grid transition.
          for (int i = 0; i < 10; i++)
          {
            String randomBg[] = {
              "fondino1.jpg",
              "fondino2.jpg",
              "fondino4.jpg"
            };
            
            // Math.abs of nextInt modulo 3 gives background index 0, 1 or 2.
            loadBackground("/img/" + randomBg[Math.abs(random.nextInt()) % randomBg.length]);
            
            playTrack(0);

            questionNumber = i + 1;
            animFrame = 0;
            // Cleared before each question so no wait box covers the quiz screen.
            busy = false;
            
            // askChoice returns 0 for right, 1 for wrong, 2 for time out; each case picks its
            // track and result state 2, 3 or 4 for the panel.
            switch(askChoice(questions[i], answerLabels[i], correctAnswers[i], answerOptions[i]))
            {
            case 0:
              // Right
              correct++;
              playTrack(1);
              screenState = 2;
              break;
            case 1:
              // Wrong
              playTrack(2);
              screenState = 3;
              break;
            case 2:
              // Time over
              playTrack(2);
              screenState = 4;
              break;
            }
            
            // Starting at -1 makes the pre-increment loop draw animFrame 0 to 6; the loop leaves
            // animFrame equal to animSteps, so the five hold frames below show the panel at its
            // final spot.
            animFrame = -1;
                                    
            while (++animFrame < animSteps)
            {
              frameTimer.waitForFrame(0);
              frameTimer.waitForFrame(100);
              refresh();
            }
            
            // Holds the finished result panel for five more frames before the transition.
            int frame = 0;
            
            while(frame++ < 5)
            {
              frameTimer.waitForFrame(0);
              frameTimer.waitForFrame(100);
              refresh();
            }
            
            animateGrid();
          }
          
          // Calculate comment
          
          if (correct == 1)
          {
            scoreText = "1 domanda";
          }
          else
          {
            // Any count but one gets the plural word, e.g. 0 gives "0 domande" and 7 gives "7
            // domande".
            scoreText = new StringBuffer().append(correct).append(" domande").toString();
          }
          
          // correct is always 0 to 10 here, so one case always sets both comment lines; for
          // example 7 right answers fall in the 6-7 band.
          switch(correct)
          {
          case 0:
          case 1:
          case 2:
            commentLine1 = "e' meglio se";
            commentLine2 = "provi di nuovo...";
            break;
          case 3:
          case 4:
          case 5:
            commentLine1 = "puoi decisamente";
            commentLine2 = "migliorare!";
            break;
          case 6:
          case 7:
            commentLine1 = "non vai";
            commentLine2 = "affatto male!";
            break;
          case 8:
          case 9:
            commentLine1 = "sei quasi fra";
            commentLine2 = "i migliori!";
            break;
          case 10:
            commentLine1 = "hai la stoffa";
            commentLine2 = "del campione!";
            break;
          }
          
          // Show score
          loadBackground("/img/fondino5.jpg");
        
          // The score screen waits for any key while blinking the prompt every sixth pass, then
          // the outer loop returns to the main menu.
          screenState = 7;
          int blink = 0;
          
          lastKey = 0;
          
          while (true)
          {              
            frameTimer.waitForFrame(0);
            
            if (lastKey != 0)
            {
              break;
            }
            
            if (blink++ == 5)
            {
              blink = 0;
              blinkOn = !blinkOn;
            }
            
            frameTimer.waitForFrame(100);
            refresh();             
          }
        }
      }
  
      if (blinkCounter++ == 5)
      {
        blinkCounter = 0;
        blinkOn = !blinkOn;
      }
  
      frameTimer.waitForFrame(100);
      refresh();
    }
  }
  
  /**
   * Picks one of three transition styles at random; starting at -1 with a post-increment test,
   * drawFrame's case 5 is refreshed with gridOffset 0 through 20, 21 frames for spacing 20, and
   * the loop leaves it at 21.
   */
  public void animateGrid()
  {          
    gridType = Math.abs(random.nextInt()) % 3;
    screenState = 5;
    gridOffset = -1;
                          
    while (gridOffset++ < gridSpacing)    
    {
      frameTimer.waitForFrame(0);
      frameTimer.waitForFrame(100);
      refresh();
    }      
  }
  
  /**
   * Paints one frame from shared state alone, choosing the screen by screenState. It also writes
   * optionOffsets in case 6 and slideOffset in case 12, so each paint advances or clamps those
   * values.
   */
  public void drawFrame(Graphics g)
  {                       
    int i;
    
    switch (screenState)
    {
    // The main intro screen   
    case 0:
     
      g.setColor(0);
      g.drawImage(background, 0, 0, 0);
      
      g.setFont(largeFont);
      
      if (blinkOn)
      {
        g.setColor(0xffffff);
        
        g.drawString("Premi un tasto", width / 2, height - 3, Graphics.HCENTER | Graphics.BOTTOM);      
      }
      break;
      
    // The question
    case 1:
    case 2:
    case 3:
    case 4:
      g.setColor(0);
      g.drawImage(background, 0, 0, 0);
 
      // Timer
      int timerY = 5;
      
      // The timer image sits at y 5; secondsLeft is drawn centred at fixed point (39, 9) over it.
      g.drawImage(timerImage, 0, timerY, 0);
      
      // Question      
      int startX = -width + 5;
      int startY = 40;
      int endX = 5;
      int endY = 40;      
      
      // Linear slide from start to end by slideOffset/slideSteps. With width 176 the image's x
      // goes from -171 at offset 0 to 5 at offset 7; offset 3 gives -171 + 528/7 = -171 + 75 =
      // -96. Y stays 40 since start and end match.
      startX = startX + ((endX - startX) * slideOffset) / slideSteps;
      startY = startY + ((endY - startY) * slideOffset) / slideSteps;
      
      int questionX = startX;
      int questionY = startY;
           
      g.drawImage(questionImage, questionX, questionY, 0);
      
      g.setColor(0xffffff);
      g.setFont(boldSmallFont);
      g.drawString("" + secondsLeft, 39, 9, Graphics.HCENTER | Graphics.TOP);

      int textX = questionX;
      int textY = questionY;
      int textOffset = 60;
            
      g.setColor(0xffffff);
      g.setFont(smallFont);
      
      for (i=0; i<textLines.length; i++)
      {         
        if (textLines[i] != null)
        {
          g.drawString(textLines[i], textX - 5 + 40, (textY - 46) + textOffset, Graphics.LEFT | Graphics.TOP);
          textOffset += (boldFontHeight + lineGap);
        }
      }
      
      g.setFont(boldSmallFont);
      
      // Answer pipes slide up from the bottom
      startX = 0;
      startY = height;
      endX = 0;
      endY = 140;
      
      // Answer pipes rise from the bottom edge to y 140: with height 208, offset 3 gives 208 +
      // (-68 * 3) / 7 = 208 - 29 = 179.
      startX = startX + ((endX - startX) * slideOffset) / slideSteps;
      startY = startY + ((endY - startY) * slideOffset) / slideSteps;
      
      int pipeX = startX;
      int pipeY = startY;
      
      for (i=0; i<options.length; i++)
      {
        // Only the highlighted row uses pipeCurrent, whose image askChoice sets to selected, idle,
        // correct or alternate; each next row is one pipe height plus 5 pixels lower.
        g.drawImage(i == selectedIndex ? pipeCurrent : pipeIdle, pipeX, pipeY, 0);
        
        g.drawString(options[i], pipeX + 30, pipeY +6, Graphics.LEFT | Graphics.TOP);
                      
        pipeY += pipeIdle.getHeight() + 5;
      }
      
      // A right answer drops the panel from above the screen, a wrong one slides it in from the
      // right edge at y 55, a timeout raises it from the bottom; all three end at (0, 55).
      if (screenState == 2 || screenState == 3 || screenState == 4)        
      {
        int panelX = 0;
        int panelY = -panelImage.getHeight();
        int x = 0;
        int y = 55;
        
        if (screenState == 3)
        {
          panelX = width;
          panelY = y;
        }
        else
        if (screenState == 4)
        {
          panelY = height;
        }
                
        // Integer interpolation truncates toward zero. For a timeout with height 208, animFrame 0
        // puts the panel at y 208, animFrame 7 at 55, and animFrame 3 at 208 + (-153 * 3) / 7 =
        // 208 - 65 = 143.
        panelX += ((x - panelX) * animFrame) / animSteps;
        panelY += ((y - panelY) * animFrame) / animSteps;          

        g.drawImage(panelImage, panelX, panelY, 0);
                  
        g.setColor(0xffffff);
        g.setFont(smallFont);            
        g.setFont(defaultFont);        
        g.drawString("Domanda n." + questionNumber, panelX + width / 2, panelY + 24, Graphics.HCENTER | Graphics.BOTTOM);
        
        if (screenState == 2)
        {
          g.drawString("Risposta corretta", panelX + width / 2, panelY + 42, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else
        if (screenState == 3)
        {
          g.drawString("Risposta sbagliata", panelX + width / 2, panelY + 42, Graphics.HCENTER | Graphics.BOTTOM);
        }
        else
        if (screenState == 4)
        {
          g.drawString("tempo scaduto", panelX + width / 2, panelY + 42, Graphics.HCENTER | Graphics.BOTTOM);
        }         
      }
              
      if (pauseMenuOpen)
      {        
        String menuItems[] = {
          "Continua",
          "Sonoro off",
          "Esci"
        };
        
        int menuHeight = menuItems.length * defaultFontHeight + 10;
        // Width is measured on "Sonoro off" before the label is set, so the box keeps that width
        // when the entry reads the shorter "Sonoro on".
        int menuWidth = defaultFont.stringWidth(menuItems[1]) + 6;
        
        menuItems[1] = musicEnabled ? "Sonoro on" : "Sonoro off";
        
        g.setFont(defaultFont);
        g.setColor(0);      
        g.fillRect((width - menuWidth) >> 1, (height - menuHeight) >> 1, menuWidth, menuHeight);
        g.setColor(0xffffff);      
        g.drawRect((width - menuWidth) >> 1, (height - menuHeight) >> 1, menuWidth, menuHeight);
        
        for (i=0; i<menuItems.length; i++)
        {
          // Each row's text bottom is the box top plus 19 plus one font height per row; the green
          // bar covers boldFontHeight pixels ending one pixel above that line.
          int y = ((height - menuHeight) >> 1) + i * defaultFontHeight + 19;
                            
          if (i == pauseMenuIndex)
          {
            int green = 255 << 8;
            int highlightWidth = defaultFont.stringWidth(menuItems[i]) + 4;
            
            g.setColor(green);            
            g.fillRect((width - highlightWidth) >> 1, y - boldFontHeight - 1, highlightWidth, boldFontHeight);            
          }

          g.setColor(0xffffff);
          g.drawString(menuItems[i], width >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
      }
      break;
    // Animated transition
    case 5:
      switch(gridType)
      {
      case 0:
        // Horizontal Lines
        g.setColor(0);
        
        // One line per gridSpacing band plus one extra, all shifted down by gridOffset; with
        // height 208 that is 11 lines at offset, 20 + offset, up to 200 + offset.
        int horizontalLines = height / gridSpacing;
        
        for (i=0; i<horizontalLines + 1; i++)
        {
          g.drawLine(0, i * gridSpacing + gridOffset, width, i * gridSpacing + gridOffset);
        } 
        break;
       
      case 1:
        // Vertical Lines
        g.setColor(0);
        
        int verticalLines = width / gridSpacing;
        
        for (i=0; i<verticalLines + 1; i++)
        {
          g.drawLine(i * gridSpacing + gridOffset, 0, i * gridSpacing + gridOffset, height);
        }
        break;
       
      case 2:
        // Fill up
        g.setColor(0);
        // The band grows by height/fillSteps per step and covers the screen once gridOffset
        // reaches fillSteps. Example: width 176 gives fillSteps 8, and the band is full height at
        // step 8. Later steps overdraw past the bottom.
        int fillSteps = width / gridSpacing;
        g.fillRect(0, 0, width, (height * gridOffset) / fillSteps);
        break;
      }
      break;
      
    // Choose difficulty level
    case 6:
      g.drawImage(background, 0, 0, 0);
    
      g.setFont(largeFont);
      g.setColor(0);
      g.drawString("Scegli la difficolta'", (width / 2) + 2, 52, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString("Scegli la difficolta'", (width / 2), 50, Graphics.HCENTER | Graphics.BOTTOM);
      
      g.setFont(defaultFont);
      g.setColor(0xffffff);
      
      String difficulty[] = {
        "Semplice",
        "Normale",
        "Difficile"
      };
      
      // Difficulty rows start at y 80, each a pipe height plus 5 below the one before.
      int optionsX = 5;
      int optionsY = 80;
      
      for (i=0; i<difficulty.length; i++)
      {
        // Each row gets short fixed grey stripes at both screen edges, nine lines on the left and
        // ten on the right, the right set one pixel higher.
        g.setColor(0x6e6e6e);
        int off = optionsY;
        g.drawLine(0, off + 10, 10, off + 10);
        
        g.setColor(0x818181);
        g.drawLine(0, off + 10 + 1, 10, off + 10 + 1);
        g.setColor(0x888888);
        g.drawLine(0, off + 10 + 2, 10, off + 10 + 2);
        g.setColor(0x525252);
        g.drawLine(0, off + 10 + 3, 10, off + 10 + 3);
        g.setColor(0x4a4a4a);
        g.drawLine(0, off + 10 + 4, 10, off + 10 + 4);
        g.setColor(0x626262);
        g.drawLine(0, off + 10 + 5, 10, off + 10 + 5);
        g.setColor(0x313131);
        g.drawLine(0, off + 10 + 6, 10, off + 10 + 6);
        g.setColor(0x787878);
        g.drawLine(0, off + 10 + 7, 10, off + 10 + 7);
        g.setColor(0x6f6f6f);
        g.drawLine(0, off + 10 + 8, 10, off + 10 + 8);
        
        int off2 = optionsY - 1;
        g.setColor(0x818181);
        g.drawLine(width-10, off2 + 10, width, off2 + 10);
        g.setColor(0x525252);
        g.drawLine(width-10, off2 + 10 + 1, width, off2 + 10 + 1);
        g.setColor(0x595a5a);
        g.drawLine(width-10, off2 + 10 + 2, width, off2 + 10 + 2);
        g.setColor(0xb6b5b5);
        g.drawLine(width-10, off2 + 10 + 3, width, off2 + 10 + 3);
        g.setColor(0x737374);
        g.drawLine(width-10, off2 + 10 + 4, width, off2 + 10 + 4);
        g.setColor(0x6e6e6e);
        g.drawLine(width-10, off2 + 10 + 5, width, off2 + 10 + 5);
        g.setColor(0x595959);
        g.drawLine(width-10, off2 + 10 + 6, width, off2 + 10 + 6);
        g.setColor(0x606060);
        g.drawLine(width-10, off2 + 10 + 7, width, off2 + 10 + 7);
        g.setColor(0x7d7d7d);
        g.drawLine(width-10, off2 + 10 + 8, width, off2 + 10 + 8);
        g.setColor(0x787878);
        g.drawLine(width-10, off2 + 10 + 9, width, off2 + 10 + 9);

        g.setColor(0xffffff);
        // The chosen row eases toward x 9 and the others toward -9: each paint moves optionOffsets
        // by animFrame/animSteps of the remaining gap, e.g. from 0 toward 9 at animFrame 1 gives 0
        // + 9/7 = 1; the offsets persist between paints, so later frames close the rest.
        int targetX = this.selectedIndex == i ? 9 : -9;
        optionOffsets[i] += ((targetX - optionOffsets[i]) * animFrame) / animSteps;        
        
        g.drawImage(this.selectedIndex == i ? pipeSelected : pipeIdle, optionOffsets[i], optionsY, 0);
        
        g.drawString(difficulty[i], optionOffsets[i] + 30, optionsY + 10, Graphics.LEFT | Graphics.TOP);
        optionsY += pipeIdle.getHeight() + 5;
      }
      break;     
      
    case 7:
      g.drawImage(background, 0, 0, 0);
      
      g.setFont(largeFont);
      
      if (blinkOn)
      {
        g.setColor(0xffffff);
        
        g.drawString("Premi un tasto", width / 2, height - 3, Graphics.HCENTER | Graphics.BOTTOM);      
      }
      
      g.setFont(largeFont);
      g.setColor(0xffffff);
      g.setFont(defaultFont);
      
      // Each line is drawn black 2 pixels down and right, then white in place, giving a drop
      // shadow.
      g.setColor(0);
      g.drawString("La partita e' finita", (width / 2) + 2, 42, Graphics.HCENTER | Graphics.BOTTOM);      
      g.setColor(0xffffff);
      g.drawString("La partita e' finita", (width / 2), 40, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0);
      g.drawString("Hai risposto giusto a", (width / 2) + 2, 62, Graphics.HCENTER | Graphics.BOTTOM);      
      g.setColor(0xffffff);
      g.drawString("Hai risposto giusto a", (width / 2), 60, Graphics.HCENTER | Graphics.BOTTOM);
      
      g.setFont(largeFont);
      g.setColor(0);
      g.drawString(scoreText, (width / 2) + 2, 82, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString(scoreText, (width / 2), 80, Graphics.HCENTER | Graphics.BOTTOM);
      
      g.setFont(defaultFont);
      g.setColor(0);
      g.drawString("su 10", (width / 2) + 2, 97, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString("su 10", (width / 2), 95, Graphics.HCENTER | Graphics.BOTTOM);
      
      g.setColor(0);
      g.drawString("Amadeus dice che", (width / 2) + 2, 132, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString("Amadeus dice che", (width / 2), 130, Graphics.HCENTER | Graphics.BOTTOM);
      
      g.setFont(largeFont);
      g.setColor(0);
      g.drawString(commentLine1, (width / 2) + 2, 152, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString(commentLine1, (width / 2), 150, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0);
      g.drawString(commentLine2, (width / 2) + 2, 172, Graphics.HCENTER | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString(commentLine2, (width / 2), 170, Graphics.HCENTER | Graphics.BOTTOM);
      break;
      
    case 8:
      g.drawImage(background, 0, 0, 0);
      g.setFont(defaultFont);
      g.setColor(0xffffff);
      g.drawRect(5, 20, width - 10, 130);
      g.drawString("Sei Forte !", (width / 2) + 2, 42, Graphics.HCENTER | Graphics.BOTTOM);      
      g.drawString("Partecipa al Gioco", (width / 2) + 2, 62, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString("Finale via SMS", (width / 2) + 2, 82, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString("e scala la", (width / 2) + 2, 102, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString("classifica !", (width / 2) + 2, 122, Graphics.HCENTER | Graphics.BOTTOM);
      g.drawString("Invia", 20, 142, Graphics.LEFT | Graphics.BOTTOM);      
      g.setColor(0xff00);
      g.drawString("E", 68, 142, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString("al", 90, 142, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0xff00);
      g.drawString("12345", 110, 142, Graphics.LEFT | Graphics.BOTTOM);
      g.setColor(0xffffff);
      g.drawString("!", 160, 142, Graphics.LEFT | Graphics.BOTTOM);
      
      String menuItems[] = {
        "Info costi",
        "Torna al gioco"
      };
      
      g.setFont(boldSmallFont);
      
      for (i=0; i<menuItems.length; i++)
      {
        // Two-item menu in boldSmallFont rows from y 175, highlighted by selectedIndex the same
        // way as the pause menu.
        int y = 175 + i * boldFontHeight;
                          
        if (i == selectedIndex)
        {
          int green = 255 << 8;
          int highlightWidth = boldSmallFont.stringWidth(menuItems[i]) + 4;
          
          g.setColor(green);            
          g.fillRect((width - highlightWidth) >> 1, y - boldFontHeight - 1, highlightWidth, boldFontHeight);            
        }

        g.setColor(0xffffff);
        g.drawString(menuItems[i], width >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
      }
      break;
      
    // Draw Main Menu
    case 9:
      g.drawImage(background, 0, 0, 0);
      
      g.setFont(defaultFont);
      g.setColor(0xffffff);
      
      String mainMenuItems[] = {
        "Gioca",
        "Istruzioni",
        "Opzioni",
        "Esci"
      };
          
      int mainMenuX = 0;
      int mainMenuY = 80;
      
      for (i=0; i<mainMenuItems.length; i++)
      {
        g.setColor(0xffffff);
                               
        // The selected row shows pipeSelected only while blinkOn, so it flashes; rows start at y
        // 80 and are a pipe height plus 2 apart.
        g.drawImage(selectedIndex == i && blinkOn ? pipeSelected : pipeIdle, mainMenuX, mainMenuY, 0);
        g.drawString(mainMenuItems[i], width >> 1, mainMenuY + 6, Graphics.HCENTER | Graphics.TOP);
        
        mainMenuY += (pipeIdle.getHeight() + 2);
      }
      break;
      
    case 10:
      g.drawImage(background, 0, 0, 0);
      
      g.setFont(defaultFont);
      g.setColor(0xffffff);
      
      String instructions[] = {
        "Muovi in alto",
        "o in basso",
        "per scegliere",
        "la risposta giusta",
        "e poi clicca prima",
        "che scadano",
        "i 10 secondi.",
        "Ogni partita",
        "si compone",
        "di 10 domande."
      };
      
      int instructionY = 20;
      
      for (i=0; i<instructions.length; i++)
      {
        g.setColor(0);
        // Shadow first at 2 pixels down and right, then white text, stepping one defaultFontHeight
        // per line from y 20.
        g.drawString(instructions[i], 2 + (width >> 1), 2 + instructionY, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(instructions[i], width >> 1, instructionY, Graphics.HCENTER | Graphics.TOP);
        instructionY += defaultFontHeight;
      }
            
      break;
      
    // Draw options menu
    case 11:
     g.drawImage(background, 0, 0, 0);
          
      String optionsMenuItems[] = {
        "Sonoro off",
        "Credits",
        "Indietro"
      };
      
      int optionsMenuHeight = optionsMenuItems.length * defaultFontHeight + 10;
      // Measured on "Sonoro off" before the label is set, so the box width does not change when
      // the entry flips.
      int optionsMenuWidth = defaultFont.stringWidth(optionsMenuItems[0]) + 6;
      
      optionsMenuItems[0] = musicEnabled ? "Sonoro on" : "Sonoro off";
      
      g.setFont(defaultFont);
      g.setColor(0);      
      g.fillRect((width - optionsMenuWidth) >> 1, (height - optionsMenuHeight) >> 1, optionsMenuWidth, optionsMenuHeight);
      g.setColor(0xffffff);      
      g.drawRect((width - optionsMenuWidth) >> 1, (height - optionsMenuHeight) >> 1, optionsMenuWidth, optionsMenuHeight);
      
      for (i=0; i<optionsMenuItems.length; i++)
      {
        int y = ((height - optionsMenuHeight) >> 1) + i * defaultFontHeight + 19;
                          
        if (i == selectedIndex)
        {
          int green = 255 << 8;
          int highlightWidth = defaultFont.stringWidth(optionsMenuItems[i]) + 4;
          
          g.setColor(green);            
          g.fillRect((width - highlightWidth) >> 1, y - boldFontHeight - 1, highlightWidth, boldFontHeight);            
        }

        g.setColor(0xffffff);
        g.drawString(optionsMenuItems[i], width >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
      }
      break;  
      
   case 12:      
      g.drawImage(background, 0, 0, 0);
          
      String credits[] = {
        "L'EREDITA'",
        "(c) 2002",
        "Example Media",
        "su licenza",
        "esclusiva",
        "Example Rights",
        "Basato su",
        "\"El Legado\"",
        "(by Telefe',",
        "Distribuz.",
        "Dot Productions)",
        "",
        "J2ME (TM) Version",
        "by Example Studio",
        "Powered by",
        "Example Labs",
        "Code:",
        "Mario Rossi"
      };

      g.setFont(defaultFont);
      g.setColor(0);
      
      // Box height is one font height per entry plus 10; width is entry 12's width plus 6.
      int creditsHeight = credits.length * defaultFontHeight + 10;
      int creditsWidth = defaultFont.stringWidth(credits[12]) + 6;
      int creditsY = (height - creditsHeight) >> 1;
      
      // When the box is taller than the screen, creditsY is negative and slideOffset becomes the
      // box top, clamped between creditsY * 2 - 1 and 0. Example: 18 entries at font height 15
      // give 280; on a 208-pixel screen creditsY is -36, so scrolling runs from 0 down to -73. A
      // box that fits ignores slideOffset.
      if (creditsY < 0)
      {
        if (slideOffset < creditsY * 2 - 1)
        {
          slideOffset = creditsY * 2 - 1;
        }
        else
        if (slideOffset > 0)
        {
          slideOffset = 0;
        }
        creditsY = slideOffset;
      }
      
      g.fillRect((width - creditsWidth) >> 1, creditsY, creditsWidth, creditsHeight);
      g.setColor(0xffffff);      
      g.drawRect((width - creditsWidth) >> 1, creditsY, creditsWidth, creditsHeight);
      
      // Text bottoms start 8 + 12 = 20 pixels below the box top, one font height apart.
      creditsY += 8;      
      
      for (i=0; i<credits.length; i++)
      {
        int y = creditsY + i * defaultFontHeight + 12;

        g.setColor(0xffffff);
            
        g.drawString(credits[i], width >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);
      }
      break;    
      
    case 13:
      g.setColor(0);
      g.drawImage(background, 0, 0, 0);
      
      // Question      
      startX = 0;
      // The question image slides out left from x 0 to -width while the timer drops in from above
      // its own height to y 0, both by slideOffset/slideSteps.
      startY = 5;
      endX = -width;
      endY = 5;      
      
      questionX = startX + ((endX - startX) * slideOffset) / slideSteps;
      questionY = startY + ((endY - startY) * slideOffset) / slideSteps;
       
      g.drawImage(questionImage, questionX, questionY, 0);
            
      textX = questionX - 5;
      textX += 11;
      textY = questionY + 5;
            
      g.setColor(0xffffff);
      g.setFont(smallFont);
      
      for (i=0; i<textLines.length; i++)
      {         
        if (textLines[i] != null)
        {
          g.drawString(textLines[i], textX, textY, Graphics.LEFT | Graphics.TOP);
          textY += (boldFontHeight + lineGap);
        }
      }
      
      // Timer      
      startX = 0;
      startY = -timerImage.getHeight();
      endX = 0;
      endY = 0;
                
      int timerCurrentX = startX + ((endX - startX) * slideOffset) / slideSteps;
      int timerCurrentY = startY + ((endY - startY) * slideOffset) / slideSteps;
            
      g.drawImage(timerImage, timerCurrentX, timerCurrentY, 0);
      
      g.drawString("" + secondsLeft, timerCurrentX + 30, timerCurrentY + 2, Graphics.HCENTER | Graphics.TOP);    
      break;
      
    case 14:
      g.drawImage(background, 0, 0, 0);
    
      String smsInfo[] = {
        "Costo SMS",
        "ricevuto \u20AC0,3098",
        "Costo SMS inviato a",
        "seconda del proprio",
        "piano tariffario",
        "Info pag 551",
        "Televideo Rai"
      };
      
      smsInfo[1] = "ricevuto \u20AC0,26";
      
      g.setFont(smallFont);
      g.setColor(0);
      
      int smsInfoHeight = smsInfo.length * smallFontHeight + 10;
      
      for (i=0; i<smsInfo.length; i++)
      {
        // Lines are centred vertically as a block of smallFontHeight rows plus 10.
        int y = ((height - smsInfoHeight) >> 1) + i * smallFontHeight + 12;
            
        g.setColor(0xffffff);
        g.drawString(smsInfo[i], width >> 1, y, Graphics.HCENTER | Graphics.BOTTOM);    
      }      
      break;
    }
    
    // Drawn after the switch so the wait box lies on top of any screen.
    if (busy)
    {
      String busyText = "attendere prego...";
      
      g.setFont(defaultFont);
      g.setColor(0);
      int boxWidth = defaultFont.stringWidth(busyText) + 6;
      int boxHeight = defaultFontHeight + 10;      
      g.fillRect((width - boxWidth) >> 1, (height - boxHeight) >> 1, boxWidth, boxHeight);      
      g.setColor(0xffffff);
      g.drawRect((width - boxWidth) >> 1, (height - boxHeight) >> 1, boxWidth, boxHeight);
            
      g.setColor(0xffffff);
      g.drawString(busyText, width >> 1, ((height - boxHeight) >> 1) + 5, Graphics.HCENTER | Graphics.TOP);    
    }
  }
  
  /**
   * Returns the index of the first space or newline at or after start, or -1 when none remains;
   * askChoice uses it to cut the question into words.
   */
  public int findWordBreak(String text, int start)
  {    
    for (int i=start; i < text.length(); i++)
    {
      char c = text.charAt(i);
      
      if (c == ' ' || c == '\n')
      {
        return i;
      }
    }
      
      return -1;
    }
    
    /**
     * Shows one question and blocks until an answer or timeout: wraps text into textLines, slides
     * the screen in, handles answer and pause-menu keys while counting down, then flashes the
     * chosen row. Returns 0 when selectedIndex equals rightChoice, 1 otherwise, 2 on timeout. The
     * options list shows while choosing and optionLabels afterwards.
     */
    public int askChoice(String text, String options[], int rightChoice, String optionLabels[])
    {
    System.gc();

    int i;
    int lineHeight = smallFontHeight + lineGap;
    // The wrap width leaves 80 pixels unused; with width 176 a line may be up to 96 pixels wide.
    int hOffset = 80;
    
    int maxWidth = width - hOffset;
    int maxHeight = height;
    
    this.options = options;
    selectedIndex = 0;
    pauseMenuIndex = 0;
    pauseMenuOpen = false;
  
    // Construct word list
    text = text.trim();
    
    // Word count is separators plus one, matching the chunk count even with doubled spaces, which
    // make empty chunks: "a  b" counts 3 and splits into "a", "", "b".
    int nChars = text.length();
    
    int nWords = 1;
    
    for (i=0; i < nChars; i++)
    {
      if (text.charAt(i) == ' ' || text.charAt(i) == '\n')
      {
        nWords++;
      }
    }
      
    String chunks[] = new String[nWords];
  
    // Break words
    String prefix = "";
    // A chunk that follows a newline carries a leading "\n" marker, which the line builder treats
    // as a forced break and then strips.
    int wIndex = 0;
    
    for (i=0; i < nChars;)
    {
      int wordBreak = findWordBreak(text, i);
      
      // With no further separator, the rest of the text is the last chunk and splitting stops.
      if (wordBreak == -1)
      {
        chunks[wIndex++] = prefix + text.substring(i);
        break;
      }
      else
      {
        chunks[wIndex++] = prefix + text.substring(i, wordBreak);
      }
      
      char c = text.charAt(wordBreak);
      
      if (c == '\n')
      {
        i = wordBreak + 1;
        
        // Prepend newline marker
        prefix = "\n";
      }
      else
      {
        i = wordBreak + 1;
        
        // Reset prefix     
        prefix = "";
      }    
    }    
    
    // maxLines is how many rows of smallFontHeight + lineGap fit the screen height; unused slots
    // in currentLines stay null.
    int maxLines = maxHeight / lineHeight;
    String currentLines[] = new String[maxLines];
    String line = chunks[0];    
    int lineCount = 0;   
    int spaceWidth = smallFont.charWidth(' ');
    
    // Greedy wrap: a chunk joins the line with a space while the pixel width stays within
    // maxWidth; otherwise, or at a newline marker, the line is stored and the chunk starts a new
    // one. i == nWords is checked first, so it flushes the last line without reading past chunks.
    // Example: "Dove", "nacque" fit, so i=1 appends and i=2 stores "Dove nacque".
    for (i=1; i<=nWords; i++)
    {    
      if (i == nWords || smallFont.stringWidth(line) + spaceWidth + smallFont.stringWidth(chunks[i]) > maxWidth || chunks[i].startsWith("\n"))
      {
        currentLines[lineCount++] = line;
        
        // Stops once all rows are used, so any remaining words are not shown.
        if (lineCount == maxLines || (i == nWords))
        {
          break;
        }
        
        line = chunks[i];
        
        // Remove newline marker
        if (line.startsWith("\n"))
        {
          line = line.substring(1);
        }
      }
      else
      {
        line = line + " " + chunks[i];
      }
    }
  
    // Draw typical barebones question screen
    textLines = currentLines;
    // Per-question reset: result state cleared to 1, timer 10, highlight image pipeSelected, slide
    // starting at 0.
    screenState = 1;
    lastKey = 0;
    secondsLeft = 10;
    pipeCurrent = pipeSelected;
    slideOffset = 0;
    
    // Draws slideOffset 1 to 6 here, then sets it to slideSteps and draws once more so the screen
    // rests fully in place.
    while (++slideOffset < slideSteps)
    {
      frameTimer.waitForFrame(0);
      frameTimer.waitForFrame(100);
      refresh();
    }
    
    slideOffset = slideSteps;    
    frameTimer.waitForFrame(0);
    frameTimer.waitForFrame(100);
    refresh();
    
    // counter counts passes; secondsLeft drops on every eleventh pass, since the test sees the old
    // value 10, so a timeout takes 110 passes.
    int counter = 0;
    boolean choosing = true;
    
    while (choosing)    
    {
      frameTimer.waitForFrame(0);
      
      if (pauseMenuOpen)
      {
        // Key 32 toggles the pause menu, 1 moves up, 6 moves down, 3 or 20 confirm; every handled
        // key is cleared except a confirm on the answer list, which ends the loop.
        switch (lastKey)
        {
        case 32:         
          pauseMenuOpen = false;
          lastKey = 0;
          break;
        case 1:
          if (pauseMenuIndex > 0)
          {
            pauseMenuIndex--;
          }                 
          lastKey = 0;
          break;
        case 6:
          if (pauseMenuIndex < 2)
          {
            pauseMenuIndex++;
          }            
          lastKey = 0;              
          break;
        case 3:
        // Row 0 closes the menu, row 1 flips musicEnabled, saves it and restarts currentTrack or
        // stops the music, row 2 exits the app.
        case 20:
          if (pauseMenuIndex == 0)
          {
            pauseMenuOpen = false;
          }
          else
          if (pauseMenuIndex == 1)
          {
            // Music on/off
            musicEnabled = !musicEnabled;
            saveSettings();
            
            if (musicEnabled)
            {
              playTrack(currentTrack);
            }
            else
            {
              stopMusic();
            }
          }
            else
          {
            exitApp();
          }
        
          lastKey = 0;
          break;
        }      
      }
      else
      {      
        switch (lastKey)
        {
        case 32:         
          pauseMenuOpen = true;
          lastKey = 0;
          break;
        case 1:
          if (selectedIndex > 0)
          {
            selectedIndex--;
          }                 
          lastKey = 0;
          break;
        case 6:
          // Stops at the last answer, so a list of two allows indices 0 and 1.
          if (selectedIndex < options.length - 1)
          {
            selectedIndex++;
          }            
          lastKey = 0;              
          break;
        case 3:
        case 20:
          choosing = false;            
          break;
        }
      }
      
      // Answer chosen: leave right away
      if (!choosing)
      {
        break;
      }
      
      // The countdown runs on every pass whether or not the pause menu is open. On timeout the row
      // goes back to pipeIdle, the pause menu closes and 2 is returned without the flash or label
      // swap.
      if (counter++ == 10)
      {
        counter = 0;
        secondsLeft--;
        
        if (secondsLeft == 0)
        {
          pipeCurrent = pipeIdle;
          refresh();
          pauseMenuOpen = false;
          return 2;
        }
      }      
      
      frameTimer.waitForFrame(100);
      refresh();      
    }
    
    // Five frames alternate selectedIndex between -1 and the choice, with -1 on frames 1, 3 and 5;
    // the real choice is restored afterwards.
    int saveIndex = selectedIndex;
    
    int frame = 0;
    
    while (frame++ != 5)
    {
      if (selectedIndex == saveIndex)
      {
        selectedIndex = -1;
      }
      else
      {
        selectedIndex = saveIndex;
      }
            
      frameTimer.waitForFrame(0);
      frameTimer.waitForFrame(100);
      refresh();
    }            
    
    selectedIndex = saveIndex;
    // The answered row now shows pipeCorrect or pipeAlt, and the pipes show the optionLabels list.
    pipeCurrent = (selectedIndex == rightChoice) ? pipeCorrect : pipeAlt;
    this.options = optionLabels;    
    
    refresh();
    
    return (selectedIndex == rightChoice) ? 0 : 1;
  }
  
  /**
   * Options loop, state 11: keys 1 and 6 move over three rows, and 3, 20 or 32 act on the row;
   * only row 2 returns to the caller.
   */
  public void showOptionsMenu()
  {
    screenState = 11;
    lastKey = 0;
    selectedIndex = 0;
  
    while (true)
    {
      frameTimer.waitForFrame(0);
      
      switch (lastKey)
      {
      case 1:
        if (selectedIndex > 0)
        {
          selectedIndex--;
        }        
        lastKey = 0;
        break;
      case 6:
        if (selectedIndex < 2)
        {
          selectedIndex++;
        }
        lastKey = 0;
        break;
      case 3:
      case 20:
      case 32:
        switch (selectedIndex)
        {
        case 0:
          // Toggle music          
          musicEnabled = !musicEnabled;
          // Flips and saves the flag only; this menu neither starts nor stops playback.
          saveSettings();
          break;
        case 1:                            
          // Credits
          screenState = 12;
          // While key 6 is held slideOffset drops by 2 per pass and key 1 raises it by 2; any
          // other key leaves. drawFrame clamps the value, and a release clears both key fields,
          // ending the step.
          lastReleasedKey = 0;
          lastKey = 0;    
            
          slideOffset = 0;
         
          // Scroll loop
          while (true)
          {          
            frameTimer.waitForFrame(0);
            
            if (lastKey == 6)
            {
              slideOffset -= 2;
            }
            else if (lastKey == 1)
            {
              slideOffset += 2;
            }
            else if (lastKey != 0)
            {
              break;
            }
            
            if (lastReleasedKey != 0)
            {
              lastReleasedKey = 0;
              lastKey = 0;
            }
          
            frameTimer.waitForFrame(100);
            refresh();            
          }
         
          // Back to the options menu with the first row highlighted.
          selectedIndex = 0;
          screenState = 11;
          lastKey = 0;
          break;
        case 2:
          // Done
          return;
        }
        lastKey = 0;
        break;
      }      
      
      frameTimer.waitForFrame(100);
      refresh();
    }
  }

  /**
   * Main menu loop, state 9: returns only when row 0 is confirmed. Row 1 shows instructions (state
   * 10) until any key, row 2 runs showOptionsMenu, row 3 calls exitApp and keeps looping if that
   * returns; each move resets the blink so the new row shows at once.
   */
  public void showMainMenu()
  {
    loadBackground("/img/logo.jpg");
    
    blinkOn = true;
    int blinkCounter = 0;
    selectedIndex = 0;
    screenState = 9;
    lastKey = 0;
    
    while (true)
    {
      frameTimer.waitForFrame(0);
      
      switch (lastKey)
      {
      case 1:
        if (selectedIndex > 0)
        {
          selectedIndex--;
        }        
        lastKey = 0;
        blinkCounter = 0;
        blinkOn = true;
        break;
      case 6:
        if (selectedIndex < 3)
        {
          selectedIndex++;
        }
        lastKey = 0;
        blinkCounter = 0;
        blinkOn = true;
        break;
      case 3:
      case 20:
      case 32:
        switch (selectedIndex)
        {
        case 0:
          return;
        case 3:
          exitApp();
          break;
        case 2:
          showOptionsMenu();
           
          selectedIndex = 0;
          screenState = 9;      
          lastKey = 0;
          break;
        case 1:
          screenState = 10;
          lastKey = 0;
      
          while (lastKey == 0)
          {
            frameTimer.waitForFrame(0);
            frameTimer.waitForFrame(100);
            refresh();
          }
        
          selectedIndex = 0;
          screenState = 9;
          lastKey = 0;
          break;
        }
      
        break;
      }
      
      // The highlight blinks on every fourth pass here.
      if (blinkCounter++ == 3)
      {
        blinkCounter = 0;
        blinkOn = !blinkOn;
      }
      
      frameTimer.waitForFrame(100);
      refresh();
    }
  }
     
  /**
   * Difficulty loop, state 6: returns 0, 1 or 2 on a confirm key. Each move restarts animFrame at
   * 0 and it climbs by one per pass up to animSteps - 1, so the fraction drawFrame moves the rows
   * grows from 0/7 to 6/7 after every move.
   */
  public int chooseDifficulty()
  {
    selectedIndex = 0;
    screenState = 6;
    lastKey = 0;
    
    // Set back to 7 because the result panel animation in run also reads animSteps.
    animSteps = 7;
    animFrame = 0;
    
    while (true)
    {
      frameTimer.waitForFrame(0);
      
      switch (lastKey)
      {
      case 1:
        if (selectedIndex > 0)
        {
          selectedIndex--;
        }        
        lastKey = 0;
        animFrame = 0;
        break;
      case 6:
        if (selectedIndex < 2)
        {
          selectedIndex++;
        }
        lastKey = 0;
        animFrame = 0;
        break;
      case 3:
      case 20:
      case 32:
        return selectedIndex;
      }      
      
      if (animFrame < animSteps - 1)
      {
        animFrame++;
      }
      
      frameTimer.waitForFrame(100);
      refresh();
    }
  }  
  
  /**
   * Picks ten distinct random records and decodes each into slot i of questions, both answer
   * arrays and correctAnswers. A record is question text up to the first ';' and then one digit,
   * the index of the right answer; options become "Vero" and "Falso". Example: record "abc;1"
   * gives question "abc" with answer 1, "Falso". questionData needs at least ten records for ten
   * distinct picks.
   */
  public void shuffleQuestions()
  {
    StringBuffer buffer = new StringBuffer();
    
    // Database might contain more questions than we need (10)
    int questionMap[] = new int[10];
    
    for (int i=0; i<10; i++)
    {
      // Pick a random question
      while (true)
      {
        // Redraws until the index is not among the first i picks.
        int index = Math.abs(random.nextInt()) % questionData.length;
        boolean found = false;
        
        for (int t=0; t<i; t++)
        {
          if (questionMap[t] == index)
          {
            found = true;
          }
        }
        
        if (!found)
        {
          char c;
          int off = 0;
          
          questionMap[i] = index;
          buffer.setLength(0);
          
          // Reading stops at ';', leaving off at the character after it, the answer digit.
          for (c=(char)questionData[index][off++]; c!=';'; c=(char)questionData[index][off++])
          {
            buffer.append(c);
          }
          
          questions[i] = buffer.toString();
          
          answerOptions[i][0] = answerLabels[i][0] = "Vero";
          answerOptions[i][1] = answerLabels[i][1] = "Falso";          
    
          buffer.setLength(0);
          
          buffer.append((char)questionData[index][off]);
          // Only one character is parsed; a non-digit makes parseInt throw NumberFormatException
          // out of this method.
          correctAnswers[i] = Integer.parseInt(buffer.toString());
          
          break;
        }
      }
    }
  }
  
  /**
   * Reads a resource whose first line is the record count, then that many lines, each stored as
   * bytes in questionData; blank lines and CR/LF pairs between records are skipped. Exceptions are
   * swallowed: before the array is created questionData keeps its earlier value, after that unread
   * entries stay null.
   */
  public void loadQuestions(String fileName)
  {    
    try 
    {      
      InputStream in = getClass().getResourceAsStream(fileName);      
      char c = 0;
      
      StringBuffer buffer = new StringBuffer();
      
      // read() is cast to char byte by byte, so each byte of the file becomes one character.
      for (c=(char)in.read(); c!='\n' && c!='\r'; c=(char)in.read())
      {
        buffer.append(c);
      }
      
      int recordCount = Integer.parseInt(buffer.toString());
      
      questionData = new byte[recordCount][];
      
      for (int i=0; i<recordCount; i++)
      {
        buffer.setLength(0);
      
        for (c=(char)in.read(); c=='\n' || c=='\r'; c=(char)in.read());
      
        for (; c!='\n' && c!='\r'; c=(char)in.read())
        {
          buffer.append(c);
        }
        
        questionData[i] = buffer.toString().getBytes();
      }
      
      in.close();
    } 
    catch (Exception e) { }
  }

  /**
   * Reads record 1 of store "eredita" as one boolean; if the store is missing or unreadable, music
   * defaults to on.
   */
  public void loadSettings()
  {
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore("eredita", false);
      byte data[] = recordStore.getRecord(1);
      recordStore.closeRecordStore();      
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            
      musicEnabled = stream.readBoolean();
      
      stream.close();
    }
    catch (Exception e)
    {
      musicEnabled = true;
    }
  }
  
  /**
   * Deletes and recreates the store so it holds one record, the boolean that loadSettings reads
   * back as record 1; a failed delete (no store yet) is ignored, and any later failure leaves the
   * setting unsaved.
   */
  public void saveSettings()
  {
    try
    {
      try
      {
        RecordStore.deleteRecordStore("eredita");
      }
      catch (Exception e)
      {
      }
      
      RecordStore recordStore = RecordStore.openRecordStore("eredita", true);      
      
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(buffer);
       
      stream.writeBoolean(musicEnabled);
    
      byte data[] = buffer.toByteArray();    
      recordStore.addRecord(data, 0, data.length);    
      recordStore.closeRecordStore();      
    }
    catch (Exception e)
    {
    }
  }  
}
