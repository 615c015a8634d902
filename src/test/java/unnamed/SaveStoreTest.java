/*
 * Writes keyed strings into a named SaveStore and reads them back after a close and reopen, on
 * MidpTestEnv's in-memory record stores. read is static and is called while a store is open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest {

    @BeforeClass
    public static void emulator() {
        MidpTestEnv.init();
    }

    @Test
    public void valueIsReadBackAfterCloseAndReplacedByTheNextWrite() throws Exception {
        SaveStore sf = new SaveStore();
        sf.open("boxAnna ");
        sf.write("boxData", "1,0,0");
        sf.write("other", "x");
        sf.close();

        sf = new SaveStore();
        sf.open("boxAnna ");
        assertEquals("1,0,0", SaveStore.read("boxData"));
        // Writing a key that already exists replaces its value, while the other keys keep theirs.
        sf.write("boxData", "1,1,0");
        sf.close();

        // The same instance can be opened again after close.
        sf.open("boxAnna ");
        assertEquals("1,1,0", SaveStore.read("boxData"));
        assertEquals("x", SaveStore.read("other"));
        sf.close();
    }

    @Test
    public void absentValueReadsAsNull() throws Exception {
        SaveStore sf = new SaveStore();
        sf.close(); // nothing open: callers do this
        sf.open("effortnull");
        assertNull(SaveStore.read("effData"));
        sf.close();
    }
}
