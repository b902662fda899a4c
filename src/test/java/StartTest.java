import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void midletShowsTheTitleAndRunsFrames() throws Exception {
        Emu.start();
        int before = Input.frameCount;
        Emu.frames(5);
        // Each emulated frame advances the counter at least once; the title story is the first
        // screen.
        assertTrue(Input.frameCount >= before + 5);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
    }
}
