package com.renberex.j2me.rootout;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in an emulator of its own. */
public class ExitTest {
    @Test
    public void exitInTheMenuEndsTheMIDlet() {
        // RootOutTest's BeforeClass does not run for this class, so the emulator is started here.
        RootOutTest.launch();
        RootOut midlet = RootOutTest.midlet;
        midlet.activateMenu();
        RootOutTest.choose(2);
        RootOutTest.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
