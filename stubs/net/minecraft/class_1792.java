// Stand-in for Minecraft's Item (intermediary class_1792): one per identifier, handed out by class_7923.
package net.minecraft;

public class class_1792 {
    final class_2960 id;

    class_1792(class_2960 id) {
        this.id = id;
    }
}
