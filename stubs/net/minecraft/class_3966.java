// Stand-in for Minecraft's EntityHitResult (intermediary class_3966): only passed along, never read.
package net.minecraft;

public class class_3966 {
}
