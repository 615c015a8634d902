package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads string tables in the game's container format (DataInputStream: a 16-bit count, then
 * that many readUTF strings), the format of /txt.lang and the level files.
 */
public class TextRenderer {

    public String[] loadStrings(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " not found");
        }
        DataInputStream data = new DataInputStream(in);
        try {
            int count = data.readShort();
            if (count < 0) {
                throw new IOException(path + ": bad count " + count);
            }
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
