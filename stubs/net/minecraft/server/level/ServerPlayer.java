// Stand-in for Minecraft's ServerPlayer, not the real class: a player of the stand-in server, its
// position and rotation set from the console, and what it receives printed as "[NAME] text".
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final ClientInformation clientInformation;
    public double x, y, z;
    public float yRot, xRot;

    public ServerPlayer(MinecraftServer server, String name, String language) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.clientInformation = new ClientInformation(language);
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public String getScoreboardName() {
        return name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void sendSystemMessage(Component message) {
        // Printed as [name] text on the server's stream, whereas a real ServerPlayer sends the
        // message to its client.
        server.out.println("[" + name + "] " + message.getString());
    }
}
