// Stand-in for Minecraft's Registries (intermediary class_7923). Its item registry field_41178 is an instance of
// this class: it hands out one item per identifier and gives its id back.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_7923 {
    public static final class_7923 field_41178 = new class_7923();

    private final Map<String, class_1792> items = new HashMap<>();

    public class_2960 method_10221(class_1792 item) {
        return item.id;
    }

    public class_1792 method_10223(class_2960 id) {
        // Unknown ids create a new item here; Minecraft's item registry returns air.
        return items.computeIfAbsent(id.toString(), key -> new class_1792(id));
    }
}
