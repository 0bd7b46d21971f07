import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Eredita extends MIDlet {

    public static Eredita instance;
    public QuizCanvas gameLoop;

    public Eredita() {
        // The static reference set here lets other classes reach the running MIDlet.
        instance = this;
        gameLoop = new QuizCanvas();
    }

    public void startApp() throws MIDletStateChangeException {
        // The host calls startApp again after each pauseApp; the game loop started first keeps running.
        if (!gameLoop.active) {
            new Thread(gameLoop).start();
        }
    }

    public void pauseApp() {
        gameLoop.active = true;
    }

    public void destroyApp(boolean force) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
