import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// Background music: /a/<id>.wav of the current map, looping, at volume 0..8.
public final class Loader {
    public static int volume = 5;
    public static javax.microedition.media.Player player;

    public static void setVolume(javax.microedition.media.Player player) {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume * 100 / 8);
            }
        }
    }

    public static void clear() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }

    // no audio line on some hosts: start() then fails and the game plays on silently
    public static void start(int music) {
        clear();
        try {
            player = Manager.createPlayer(Loader.class.getResourceAsStream("/a/" + music + ".wav"), "audio/x-wav");
            player.realize();
            player.setLoopCount(-1);
            setVolume(player);
            player.start();
        } catch (Exception e) {
        }
    }
}
