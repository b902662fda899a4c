import org.microemu.app.Headless;

// Starts the game once per test JVM in MicroEmulator's headless host, on the test's own
// classes, and drives it: frames run on the game's own thread, keys go through Input.
public final class Emu {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            // The host starts once per JVM; later calls only wait for frames.
            started = true;
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "Midlet"});
                }
            });
            // Daemon, so the emulator thread does not keep the test JVM alive.
            host.setDaemon(true);
            host.start();
        }
        long end = System.currentTimeMillis() + 20000;
        // Two frames show that the game thread is running.
        while (Input.frameCount < 2) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
    }

    // waits until n more frames have run; fails if the game thread has stopped
    public static void frames(int n) throws InterruptedException {
        Input input = Input.getInstance();
        synchronized (input) {
            int target = Input.frameCount + n;
            // The deadline grows with n: 300 frames allow 80 s.
            long end = System.currentTimeMillis() + 20000 + n * 200L;
            while (Input.frameCount < target) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the game thread has stopped");
                }
                // wait releases the lock so the game thread can run frames; it wakes each second
                // to check the deadline.
                input.wait(1000);
            }
        }
    }

    // a tap: down for one frame, then up
    public static void key(int keyCode) throws InterruptedException {
        Input.getInstance().keyPressed(keyCode);
        // Two frames while down, so at least one whole frame sees the key pressed.
        frames(2);
        Input.getInstance().keyReleased(keyCode);
        frames(1);
    }

    public static void hold(int keyCode, int n) throws InterruptedException {
        Input.getInstance().keyPressed(keyCode);
        frames(n);
        Input.getInstance().keyReleased(keyCode);
        // One frame after release so the next step starts with the key up.
        frames(1);
    }
}
