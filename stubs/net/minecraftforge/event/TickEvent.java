// Stand-in for Forge's TickEvent, not the real class: the ticks that the stand-in server posts.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.LogicalSide;

public class TickEvent {
    public enum Phase { START, END }

    public final LogicalSide side;
    public final Phase phase;

    TickEvent(LogicalSide side, Phase phase) {
        this.side = side;
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(LogicalSide.SERVER, phase);
        }
    }

    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            // This stub always sets the side to SERVER, whereas Forge derives it from whether the
            // player is client- or server-side.
            super(LogicalSide.SERVER, phase);
            this.player = player;
        }
    }
}
