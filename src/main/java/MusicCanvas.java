/*
 * Full-screen base canvas that hands painting to a subclass's drawFrame and plays one of three
 * MIDI resources at a time. setResourcePaths must be called before playTrack, which closes any
 * current player and then creates, prefetches and starts a new one from the class's resources.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class MusicCanvas extends Canvas {

    public boolean musicEnabled = true;
    public int width;
    public int height;
    public int count;
    private String[] resourcePaths = new String[3];
    public Player player;
    public int currentTrack;

    public MusicCanvas() {
        setFullScreenMode(true);
        width = getWidth();
        // Height is fixed at 220 pixels whatever the screen reports, while width comes from the
        // device.
        height = 220;
        System.out.println(width + " " + height);
    }

    public void refresh() {
        repaint();
        // serviceRepaints blocks until the queued paint has run, so the frame is drawn before
        // refresh returns.
        serviceRepaints();
    }

    public void paint(Graphics g) {
        try {
            drawFrame(g);
        } catch (Exception e) {
        }
    }

    public abstract void drawFrame(Graphics g);

    public void setResourcePaths(String track0, String track1, String track2) {
        resourcePaths[0] = track0;
        resourcePaths[1] = track1;
        resourcePaths[2] = track2;
    }

    public void playTrack(int track) {
        // The track number is stored even when music is off.
        currentTrack = track;
        if (!musicEnabled) {
            return;
        }

        try {
            stopMusic();
            // The track must be 0 to 2; otherwise the exception is printed and nothing plays.
            player = Manager.createPlayer(getClass().getResourceAsStream(resourcePaths[track]), "audio/midi");
            player.prefetch();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopMusic() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
        }
    }
}
