/**
 * Paces a loop to 100 ms frames: a call with 0 stamps the frame start, and a later call with any
 * other value sleeps for whatever remains of that frame. For example, a frame begun at 1000 ms and
 * checked at 1030 ms sleeps 70 ms, while one checked at 1120 ms returns at once. Nonzero calls
 * also store the gap since the previous nonzero call in deltaTime.
 */
public class FrameTimer
{
        private long frameStartTime;
        private long lastFrameTime;
        private long deltaTime;

        // Called with 0 at the start of a frame; otherwise sleeps out the rest of a 100 ms frame.
        public final void waitForFrame(long currentFrame)
        {
                long currentTime = System.currentTimeMillis();
                if (currentFrame == 0L)
                {
                        frameStartTime = currentTime;
                }
                else
                {
                        deltaTime = currentTime - lastFrameTime;
                        lastFrameTime = currentTime;

                        long timeToNextFrame = 100L - (currentTime - frameStartTime);

                        if (timeToNextFrame > 0L)
                        {
                                try
                                {
                                        Thread.sleep(timeToNextFrame);
                                }

                                catch (Exception e)
                                {
                                }
                        }
                }
        }
}
