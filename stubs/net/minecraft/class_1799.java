// Stand-in for Minecraft's ItemStack (intermediary class_1799): a stack of minecraft:air is empty.
package net.minecraft;

public class class_1799 {
    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public boolean method_7960() {
        return item.id.toString().equals("minecraft:air");
    }

    public class_1792 method_7909() {
        return item;
    }
}
