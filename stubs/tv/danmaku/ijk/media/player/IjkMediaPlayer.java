// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (the player fork's native
// player): only the static calls NewControlActivity makes. The stand-in player (IjkVideoView) is
// plain Java, so there is no native library to load or profile.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
