// Stand-in for Minecraft's ItemCooldownManager (intermediary class_1796): prints each cooldown set,
// as `[NAME] cooldown minecraft:mace 100 ticks`.
package net.minecraft;

public class class_1796 {
    private final class_1657 player;

    public class_1796(class_1657 player) {
        this.player = player;
    }

    public void method_7906(class_1792 item, int ticks) {
        // Only prints; Minecraft's manager also records the cooldown.
        System.out.println("[" + player.name + "] cooldown " + class_7923.field_41178.method_10221(item) + " " + ticks + " ticks");
    }
}
