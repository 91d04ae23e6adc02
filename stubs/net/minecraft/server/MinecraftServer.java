// Stand-in for the Minecraft server with Forge, not the real one: it loads the mod through its
// annotations, keeps the scoreboard and the online players, posts the events, runs typed commands
// through the dispatcher and prints what players receive. main reads the console lines of
// ../shared/JOBS.md from standard input, running one tick after each.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    public final PrintStream out;
    private final Scoreboard scoreboard = new Scoreboard();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> ops = new HashSet<>();
    private final List<Method> listeners = new ArrayList<>();

    /** Loads the mod whose classes are in modPath, a jar or a folder, as Forge does. */
    public MinecraftServer(Path modPath, PrintStream out) throws Exception {
        this.out = out;
        // Set directly here, whereas Forge sets the current server itself when a real server
        // starts.
        ServerLifecycleHooks.currentServer = this;
        Path root = Files.isDirectory(modPath) ? modPath : FileSystems.newFileSystem(modPath).getPath("/");
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                classes.add(Class.forName(name, false, getClass().getClassLoader()));
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) c.getDeclaredConstructor().newInstance();
        }
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(Mod.EventBusSubscriber.class)) continue;
            for (Method m : c.getMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class)) listeners.add(m);
            }
        }
        // Posted once, at construction, whereas a real server posts this event whenever it builds
        // its command tree.
        post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args[0]),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.console(line);
            } catch (Exception e) {
                System.err.println("console: " + e);
            }
        }
        server.stop();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void post(Object event) throws ReflectiveOperationException {
        for (Method m : listeners) {
            if (m.getParameterTypes()[0].isInstance(event)) m.invoke(null, event);
        }
    }

    /** Runs one console line of ../shared/JOBS.md, then one tick. */
    public void console(String line) throws Exception {
        String[] words = line.trim().split(" +");
        String rest = words.length > 2 ? line.trim().split(" +", 3)[2] : "";
        switch (words[0]) {
            case "join" -> {
                ServerPlayer p = new ServerPlayer(this, words[1], words.length > 2 ? words[2] : "en_us");
                playerList.players.put(p.getUUID(), p);
                post(new PlayerEvent.PlayerLoggedInEvent(p));
            }
            case "leave" -> {
                ServerPlayer p = player(words[1]);
                post(new PlayerEvent.PlayerLoggedOutEvent(p));
                playerList.players.remove(p.getUUID());
            }
            case "move" -> {
                ServerPlayer p = player(words[1]);
                p.x = Double.parseDouble(words[2]);
                p.y = Double.parseDouble(words[3]);
                p.z = Double.parseDouble(words[4]);
                if (words.length > 6) {
                    p.yRot = Float.parseFloat(words[5]);
                    p.xRot = Float.parseFloat(words[6]);
                }
            }
            case "chat" -> post(new ServerChatEvent(player(words[1])));
            case "run" -> {
                ServerPlayer p = player(words[1]);
                try {
                    dispatcher.execute(rest.replaceFirst("^/", ""), new CommandSourceStack(p, ops.contains(words[1]) ? 4 : 0));
                } catch (CommandSyntaxException e) {
                    // A real server shows this message in red and adds a line marking where
                    // parsing stopped; here only the message is sent, as plain text.
                    p.sendSystemMessage(Component.literal(e.getMessage()));
                }
            }
            case "op" -> ops.add(words[1]);
            case "team" -> {
                PlayerTeam team = scoreboard.getPlayerTeam(words[1]);
                scoreboard.addPlayerToTeam(words[2], team != null ? team : scoreboard.addPlayerTeam(words[1]));
            }
            case "list" -> {
                for (ServerPlayer p : playerList.players.values()) {
                    PlayerTeam team = scoreboard.getPlayersTeam(p.getScoreboardName());
                    out.println(team == null ? p.getScoreboardName()
                            : team.getPlayerPrefix().getString() + p.getScoreboardName() + " (" + team.getName() + ")");
                }
            }
            case "wait" -> {
                long end = System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1e9);
                while (System.nanoTime() < end) {
                    tick();
                    Thread.sleep(50);
                }
            }
            default -> throw new IllegalArgumentException("unknown console line: " + line);
        }
        // A real server ticks about 20 times a second on its own, but here time moves only through
        // this one tick per line and through wait.
        tick();
    }

    private ServerPlayer player(String name) {
        for (ServerPlayer p : playerList.players.values()) {
            if (p.getScoreboardName().equals(name)) return p;
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    private void tick() throws ReflectiveOperationException {
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerPlayer p : List.copyOf(playerList.players.values())) {
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stop() throws ReflectiveOperationException {
        post(new ServerStoppingEvent());
        ServerLifecycleHooks.currentServer = null;
    }
}
