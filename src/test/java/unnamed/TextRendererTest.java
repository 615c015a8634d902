/*
 * Loads the txt.lang string table once and checks it against TextKeys. Reflection walks every
 * public field, and each index, or each entry of an index table, must point to a non-blank string.
 * A second test enforces the rules GameScreen's menus rely on when they match labels by equality,
 * prefix or suffix, so that no label can be taken for another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

    private static String[] labels;

    @BeforeClass
    public static void load() throws Exception {
        // The table is loaded once and shared by both tests.
        labels = new TextRenderer().loadStrings("/txt.lang");
    }

    private static void check(String name, int index) {
        // The bounds are checked before indexing, so a bad key fails with its name and value
        // rather than an array exception.
        assertTrue(name + " = " + index + " outside txt.lang", index >= 0 && index < labels.length);
        assertFalse(name + " is empty", labels[index].trim().length() == 0);
    }

    @Test
    public void everyTextKeysIndexHasAString() throws Exception {
        for (Field f : TextKeys.class.getFields()) {
            // getInt(null) and get(null) only work on static fields.
            assertTrue(Modifier.isStatic(f.getModifiers()));
            if (f.getType() == int.class) {
                check(f.getName(), f.getInt(null));
            } else {
                // Any field that is not an int is cast to int[], so a field of another type fails
                // the test with a ClassCastException.
                int[] table = (int[]) f.get(null);
                for (int i = 0; i < table.length; i++) {
                    check(f.getName() + "[" + i + "]", table[i]);
                }
                // Tables named DIALOG_ need at least two lines, and every other table needs at
                // least one.
                assertTrue(f.getName(), table.length >= (f.getName().startsWith("DIALOG_") ? 2 : 1));
            }
        }
        assertEquals(9, TextKeys.HELP_PAGES.length);
        assertTrue(TextKeys.PAUSE_MENU.length >= 6);
        assertTrue(TextKeys.STORY_TEXTS.length >= 10);
    }

    private static String s(int key) {
        return labels[key];
    }

    private static void distinct(int... keys) {
        Set<String> seen = new HashSet<String>();
        for (int k : keys) {
            // HashSet.add returns false for a repeated string, which names the duplicate in the
            // message.
            assertTrue("not distinct: " + s(k), seen.add(s(k)));
        }
    }

    /** The rules GameScreen's menus rely on when they compare these strings. */
    @Test
    public void menuEntriesCanBeToldApart() {
        int[] pause = TextKeys.PAUSE_MENU;
        distinct(TextKeys.PLAY, TextKeys.DEMO, TextKeys.STATS, TextKeys.HELP, TextKeys.BOX,
                TextKeys.SOUND, TextKeys.MORE_GAMES, TextKeys.CREDITS, TextKeys.EXIT);
        distinct(TextKeys.MODE_WORLD, TextKeys.MODE_ARCADE, TextKeys.MODE_BOSS, TextKeys.MODE_EXTRA);
        distinct(pause[0], pause[1], pause[2], pause[4], pause[5], TextKeys.NEXT_LEVEL, TextKeys.NEXT);
        distinct(TextKeys.ON, TextKeys.OFF, TextKeys.SOUND_LABEL, TextKeys.EMPTY_SLOT);
        // the main menu matches SOUND and STATS by suffix before BOX and EXIT
        for (int k : new int[] {TextKeys.STATS, TextKeys.BOX, TextKeys.EXIT}) {
            // If STATS ended with SOUND's text, a suffix test for SOUND that runs first would
            // catch STATS.
            assertFalse(s(k).endsWith(s(TextKeys.SOUND)));
        }
        assertFalse(s(TextKeys.BOX).endsWith(s(TextKeys.STATS)));
        assertFalse(s(TextKeys.EXIT).endsWith(s(TextKeys.STATS)));
        // the pause menu takes entries starting with SOUND_LABEL for the sound toggle
        for (int k : new int[] {pause[2], pause[4], pause[5]}) {
            // None of these pause entries may be mistaken for the sound toggle.
            assertFalse(s(k).startsWith(s(TextKeys.SOUND_LABEL)));
        }
        // the win and end lists dispatch by prefix: NEXT_LEVEL / NEXT, PAUSE_MENU[1], PAUSE_MENU[4]
        assertTrue(s(TextKeys.MAIN_MENU).startsWith(s(pause[4])));
        for (int k : new int[] {pause[1], TextKeys.MAIN_MENU}) {
            assertFalse(s(k).startsWith(s(TextKeys.NEXT)));
        }
        // The off label is built as SOUND_LABEL, ": " and OFF, and it must not end with ON's text,
        // or a suffix test for ON would read it as on.
        assertFalse((s(TextKeys.SOUND_LABEL) + ": " + s(TextKeys.OFF)).endsWith(s(TextKeys.ON)));
    }
}
