// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): only passed along, never read.
package net.minecraft;

public interface class_7157 {
}
