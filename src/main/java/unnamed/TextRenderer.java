package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads string tables in the game's container format (DataInputStream: a 16-bit count, then
 * that many readUTF strings), the format of /txt.lang and the level files.
 */
public class TextRenderer {

    public String[] loadStrings(String path) throws IOException {
        DataInputStream data = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            // readShort is signed, so a count above 32767 comes back negative and the array
            // allocation below throws.
            int count = data.readShort();
            String[] strings = new String[count];
            for (int i = 0; i < count; i++) {
                strings[i] = data.readUTF();
            }
            return strings;
        } finally {
            data.close();
        }
    }
}
