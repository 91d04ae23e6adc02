// Stand-in for Forge's ServerChatEvent, not the real class: a player has sent a chat message.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;

public class ServerChatEvent {
    private final ServerPlayer player;

    public ServerChatEvent(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
