package com.example.idletab;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleTabServerUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("idletab");

    /** The online player with this UUID, or null when it is offline or no server runs. */
    public static ServerPlayer getPlayerByUUID(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(id);
    }

    public static void logError(String message, Throwable error) {
        LOGGER.error(message, error);
    }
}
