// Stand-in for Minecraft's ClientInformation, not the real class: the language that a client reports.
package net.minecraft.server.level;

public record ClientInformation(String language) {
}
