// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): messages are printed as `[NAME] text`
// or `[NAME action bar] text`.
package net.minecraft;

import java.util.UUID;

public class class_1657 extends class_1309 {
    private final class_1796 cooldownManager = new class_1796(this);

    public class_1657(UUID uuid, String name) {
        super(uuid, name);
    }

    public class_1796 method_7357() {
        return cooldownManager;
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println("[" + name + (actionBar ? " action bar] " : "] ") + message.getString());
    }
}
