// Stand-in for the handset's audio device (Mobile Media API), not the real javax.microedition.media.
// MicroEmulator's own Manager needs a Java Sound output line, which machines without a sound card
// lack; this one reads the clip, keeps the player's state and reports start and stop on stdout
// instead of sounding. See README.md, "Stand-ins".
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // A null stream throws MediaException here. The real Manager throws
        // IllegalArgumentException.
        if (stream == null) {
            throw new MediaException("no media stream");
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0; ) {
            data.write(buf, 0, n);
        }
        return new SilentPlayer(type, data.size());
    }

    private static final class SilentPlayer implements Player {
        private final String type;
        private final int length;
        private int loops = 1;
        private int state = PREFETCHED;

        SilentPlayer(String type, int length) {
            this.type = type;
            this.length = length;
        }

        public void setLoopCount(int count) {
            loops = count;
        }

        public void start() {
            state = STARTED;
            System.out.println("[audio stand-in] start " + type + ", " + length + " bytes, loops " + loops);
        }

        public void stop() {
            if (state == STARTED) {
                System.out.println("[audio stand-in] stop " + type);
            }
            state = PREFETCHED;
        }

        public int getState() {
            return state;
        }
    }
}
