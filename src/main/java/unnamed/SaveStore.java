package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Key/value records in a MIDP RecordStore. One store is open at a time and it is static state,
 * so read() works on the class right after open(). Each record holds writeUTF(key) then
 * writeUTF(value); writing a key again replaces its record.
 */
public class SaveStore {

    /**
     * The field is static, so every instance and the static read() use the store opened last.
     */
    private static RecordStore store;

    /** Opens (creating if needed) the named store. */
    public void open(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
    }

    public void write(String key, String value) throws RecordStoreException {
        RecordStore rs = openStore();
        int id = find(rs, key);
        byte[] data = encode(key, value);
        // Record ids start at 1 and find returns -1 when the key is absent, so a positive id is an
        // existing record.
        if (id > 0) {
            rs.setRecord(id, data, 0, data.length);
        } else {
            rs.addRecord(data, 0, data.length);
        }
    }

    /** The value stored under key in the open store, or null when there is none. */
    public static String read(String key) throws RecordStoreException {
        RecordStore rs = openStore();
        int id = find(rs, key);
        if (id < 0) {
            return null;
        }
        return decode(rs.getRecord(id))[1];
    }

    /** Closes the open store; does nothing when none is open. */
    public void close() throws RecordStoreException {
        if (store != null) {
            RecordStore rs = store;
            // The field is cleared first, so the class counts as closed even when closeRecordStore
            // throws.
            store = null;
            rs.closeRecordStore();
        }
    }

    private static RecordStore openStore() throws RecordStoreNotOpenException {
        if (store == null) {
            throw new RecordStoreNotOpenException("no store open");
        }
        return store;
    }

    /** The record id holding key, or -1. */
    private static int find(RecordStore rs, String key) throws RecordStoreException {
        // With no filter or comparator, every record is decoded in turn, in no set order.
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        try {
            while (e.hasNextElement()) {
                int id = e.nextRecordId();
                // A record that is not in key/value form throws here, which makes every later read
                // and write fail.
                String[] pair = decode(rs.getRecord(id));
                if (pair[0].equals(key)) {
                    return id;
                }
            }
        } finally {
            // The enumeration is released even when a record fails to decode.
            e.destroy();
        }
        return -1;
    }

    private static byte[] encode(String key, String value) throws RecordStoreException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException ex) {
            // writeUTF fails on a string longer than 65535 encoded bytes; that surfaces here as a
            // RecordStoreException.
            throw new RecordStoreException(ex.getMessage());
        }
    }

    /** {key, value} from a record. */
    private static String[] decode(byte[] data) throws RecordStoreException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String[] pair = new String[2];
            pair[0] = in.readUTF();
            pair[1] = in.readUTF();
            return pair;
        } catch (IOException ex) {
            throw new RecordStoreException(ex.getMessage());
        }
    }
}
