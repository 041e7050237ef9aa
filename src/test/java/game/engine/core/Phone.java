package game.engine.core;

import org.microemu.app.Headless;

/** Starts MicroEmulator headless in this process, once, as the tests' phone. */
public class Phone {

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320"});
        }
    }
}
