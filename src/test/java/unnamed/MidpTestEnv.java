package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * MicroEmulator set up in-process, without a window: a 360x360 resizable device and record
 * stores in memory. init() runs once per JVM; every entry point calls it.
 */
public final class MidpTestEnv {

    /**
     * This flag is read and written only inside the synchronized init.
     */
    private static boolean ready;

    /** The JAD properties the MIDlet reads; a test may set them. */
    static final java.util.Hashtable appProperties = new java.util.Hashtable();
    /** The addresses the MIDlet asked the phone to open. */
    static final java.util.Vector platformRequests = new java.util.Vector();
    /** How many times a MIDlet has ended itself. */
    static int destroyed;

    private MidpTestEnv() {
    }

    /**
     * Every entry point calls init, and it is synchronized so concurrent first calls set up the
     * emulator once.
     */
    public static synchronized void init() {
        if (ready) {
            return;
        }
        try {
            EmulatorContext ctx = new EmulatorContext() {
                // the tests paint every frame themselves: the emulator's own repaints are dropped
                private final DisplayComponent dc = new NoUiDisplayComponent() {
                    public void repaintRequest(int x, int y, int w, int h) {
                    }
                };
                private final InputMethod im = new J2SEInputMethod();
                private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                private final FontManager fm = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return dc;
                }

                public InputMethod getDeviceInputMethod() {
                    return im;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return dd;
                }

                public FontManager getDeviceFontManager() {
                    return fm;
                }

                public InputStream getResourceAsStream(String name) {
                    return MidpTestEnv.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            // A resizable device lets tests change the screen size through setDisplayRectangle.
            DeviceImpl device = DeviceImpl.create(ctx, MidpTestEnv.class.getClassLoader(),
                    DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            DeviceFactory.setDevice(device);
            ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 360, 360));
            // One record store manager serves the whole JVM, so saves survive a restart of the
            // game and carry over into later tests.
            final RecordStoreManager rms = new MemoryRecordStoreManager();
            MIDletBridge.setMicroEmulator(new MicroEmulator() {
                public RecordStoreManager getRecordStoreManager() {
                    return rms;
                }

                public Launcher getLauncher() {
                    return null;
                }

                public String getAppProperty(String key) {
                    return (String) appProperties.get(key);
                }

                public InputStream getResourceAsStream(String name) {
                    return MidpTestEnv.class.getResourceAsStream(name);
                }

                public void notifyDestroyed(MIDletContext context) {
                    // The count lets a test see that the MIDlet ended itself.
                    destroyed++;
                }

                public void destroyMIDletContext(MIDletContext context) {
                }

                public int checkPermission(String permission) {
                    // Returning 1 grants every permission the MIDlet checks.
                    return 1;
                }

                public boolean platformRequest(String url) {
                    // The address is recorded for the tests. Returning false tells the MIDlet it
                    // need not exit for the request to be served.
                    platformRequests.add(url);
                    return false;
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException("MicroEmulator set-up failed", e);
        }
        // The flag is set only after set-up succeeds, so a failed set-up is tried again on the
        // next call.
        ready = true;
    }

    /**
     * Creates a MIDlet on the calling thread. Image.createImage(path) finds resources through the
     * current thread's MIDlet, so a thread that loads images must create one first.
     */
    public static <T extends MIDlet> T createMidlet(Class<T> type) throws Exception {
        init();
        // setAccessible allows MIDlets whose constructor is not public.
        Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Writes a resource beside the test classes, where getResourceAsStream finds it. */
    public static void writeResource(String name, byte[] data) throws Exception {
        // This is where this class was loaded from, so it works only when the test classes sit in
        // a directory rather than a jar.
        File root = new File(MidpTestEnv.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(root, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /** A MIDlet that does nothing, for createMidlet. */
    public static class Probe extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
