// Stand-in for Minecraft's Identifier (intermediary class_2960): "mace" is "minecraft:mace".
package net.minecraft;

public final class class_2960 {
    private final String id;

    private class_2960(String id) {
        this.id = id;
    }

    public static class_2960 method_60654(String id) {
        return new class_2960(id.contains(":") ? id : "minecraft:" + id);
    }

    @Override
    public String toString() {
        return id;
    }
}
