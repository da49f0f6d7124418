/*
 * Plays a looping MIDI resource through a Player that play() creates on its first call and reuses
 * afterwards. stop() halts it, and every media error is swallowed silently.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 音乐播放器
final public class MusicPlayer {

    public Player player = null;

    public MusicPlayer(GliderCanvas canvas) {
    }

    final synchronized public void play() {
        InputStream is = null;
        // The player is built only once, so a play() after stop() restarts the same prefetched
        // player instead of reloading the resource.
        if (player == null) {
            try {
                is = getClass().getResourceAsStream("/sound_0.mid");
                player = Manager.createPlayer(is, "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(-1);  // 无限循环播放
            } catch (Exception ex) {
            }
        }
        try {
            player.start();
        } catch (Exception ex) {
        }
    }

    final public void stop() {
        try {
            if (player != null) {
                // Checks for null because stop() may run before any play() has created the player.
                player.stop();
            }
        } catch (Exception ex) {
        }
    }
}
