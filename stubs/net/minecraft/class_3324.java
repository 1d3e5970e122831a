// Stand-in for Minecraft's PlayerManager (intermediary class_3324): the players online.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    /** The online player with this name, or null. */
    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            // Case-sensitive here; Minecraft ignores case.
            if (player.name.equals(name)) return player;
        }
        return null;
    }
}
