// Stand-in for the player fork's tv.danmaku.ijk.media.widget.IjkMpOptions: the player options
// handed to IjkVideoView. It keeps the options it is given.
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMpOptions {
    private final Map<String, Object> playerOptions = new LinkedHashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }
}
