// Stand-in for the handset's audio device (Mobile Media API), not the real javax.microedition.media:
// only the members the game calls. See README.md, "Stand-ins".
package javax.microedition.media;

/**
 * Unlike the real Player, this does not extend Controllable.
 */
public interface Player {
    int PREFETCHED = 300;
    int STARTED = 400;

    void setLoopCount(int count);

    void start() throws MediaException;

    void stop() throws MediaException;

    int getState();
}
