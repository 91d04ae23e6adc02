// Stand-in for Minecraft's Player, not the real class: the type that events hand on.
package net.minecraft.world.entity.player;

public class Player {
}
