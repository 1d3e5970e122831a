// Stand-in for Minecraft's Entity (intermediary class_1297): an id, a UUID and a name.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int nextId;

    private final int id = ++nextId;
    private final UUID uuid;
    protected final String name;

    public class_1297(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
