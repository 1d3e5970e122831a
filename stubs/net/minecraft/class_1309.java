// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with a main-hand stack.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    private class_1799 mainHand = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654("air")));

    public class_1309(UUID uuid, String name) {
        super(uuid, name);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public void setMainHandStack(class_1799 stack) {
        mainHand = stack;
    }
}
