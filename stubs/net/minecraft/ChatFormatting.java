// Stand-in for Minecraft's ChatFormatting, not the real class: only what IdleTab uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
