// Stand-in for Minecraft's PlayerTeam, not the real class: a team's name, display name, colour and prefix.
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private Component displayName;
    private ChatFormatting color;
    private Component playerPrefix = Component.literal("");

    PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setColor(ChatFormatting color) {
        // Only stored here, whereas Minecraft uses a team's colour when it shows its members'
        // names.
        this.color = color;
    }

    public void setPlayerPrefix(Component playerPrefix) {
        this.playerPrefix = playerPrefix;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }
}
