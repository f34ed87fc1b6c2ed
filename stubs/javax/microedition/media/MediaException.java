// Stand-in for the handset's audio device (Mobile Media API). See README.md, "Stand-ins".
package javax.microedition.media;

public class MediaException extends Exception {
    /**
     * Only constructor here; the real MediaException also has a no-argument one.
     */
    public MediaException(String reason) {
        super(reason);
    }
}
