/*
 * Each test builds a MinecraftServer from the compiled classes in classes/, drives it with console
 * lines, and compares what it prints. A list line shows the team prefix, the name and the team,
 * and a message to a player prints as [name] text. The timeout is cut to 200 ms so that a 0.3 s
 * wait idles a player. Because AFKManager keeps static state between tests, start resets the
 * timeout to 30 s before each one.
 */
package com.example.idletab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The jobs of ../shared/JOBS.md, through the stand-in server's console as a player meets them.
class IdleTabServerTest {

    /**
     * Collects everything the server prints, and console clears it so that each call returns only
     * its own output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        AFKManager.setIdleTimeout(30_000);
        // Constructing the server loads the mod from classes/, which runs loadConfig and registers
        // /afk.
        server = new MinecraftServer(Path.of("classes"), new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() throws Exception {
        // Stopping posts ServerStoppingEvent, which gives AFK players their teams back.
        server.stop();
    }

    /**
     * Every line also runs a tick, so the AFK checks happen between the lines.
     */
    private String console(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) server.console(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    private String team(String player) {
        PlayerTeam team = server.getScoreboard().getPlayersTeam(player);
        return team == null ? null : team.getName();
    }

    /** Job 2: the player, in team red, idles into the AFK team, and is sent no message. */
    private void idle(String player) throws Exception {
        // With a 200 ms timeout, a 0.3 s wait leaves room for a tick after the deadline.
        AFKManager.setIdleTimeout(200);
        // The "[AFK] " prefix shows the AFK team, and the absence of any "[player]" line shows
        // that nothing was sent to the player.
        assertEquals("[AFK] " + player + " (IDLETAB_AFK)\n",
                console("join " + player, "team red " + player, "wait 0.3", "list"));
    }

    @Test
    void loadWritesTheConfigAndRegistersAfk() throws Exception {
        // Deleting the file before building a second server checks that loading writes it from the
        // current 30000 ms.
        Files.delete(AFKManagerTest.CONFIG);
        server = new MinecraftServer(Path.of("classes"), new PrintStream(printed, true, StandardCharsets.UTF_8));
        assertEquals("{\n  \"idleTimeoutMs\": 30000\n}", Files.readString(AFKManagerTest.CONFIG));
        assertEquals("[Ann] No AFK players\n", console("join Ann", "run Ann afk list"));
    }

    @Test
    void idlePlayerJoinsTheAfkTeam() throws Exception {
        idle("Alice");
    }

    @Test
    void movingOrTurningPastTheThresholdsBringsThePlayerBack() throws Exception {
        idle("Alice");
        // Moves of 0.001 blocks and turns of 0.5 degrees stay under the thresholds, so Alice stays
        // AFK.
        assertEquals("[AFK] Alice (IDLETAB_AFK)\n", console("move Alice 0.001 0 -0.001 0.5 -0.5", "list"));
        // Moving x to 0.0021 brings her back to red, and move without angles keeps the earlier
        // rotation.
        assertEquals("Alice (red)\n", console("move Alice 0.0021 0 0", "list"));
        assertEquals("[AFK] Alice (IDLETAB_AFK)\n", console("wait 0.3", "list"));
        // The position stays the same while yaw goes to 0 and pitch to 0.6, so a turn alone brings
        // her back.
        assertEquals("Alice (red)\n", console("move Alice 0.0021 0 0 0 0.6", "list"));
    }

    @Test
    void chattingBringsThePlayerBack() throws Exception {
        idle("Alice");
        // A chat message, with no movement, ends AFK and restores red.
        assertEquals("Alice (red)\n", console("chat Alice hello", "list"));
    }

    @Test
    void leavingGivesTheTeamBackAndJoiningLeavesTheAfkTeam() throws Exception {
        idle("Alice");
        // Logging out while AFK puts Alice back in red, and the scoreboard keeps that team after
        // she is gone.
        console("leave Alice");
        assertEquals("red", team("Alice"));
        idle("Carl");
        // A team change made while AFK stands, so Carl leaves in blue, not red.
        console("team blue Carl", "leave Carl");
        assertEquals("blue", team("Carl"));
        // Bob is in the AFK team before he joins, and joining takes him out of it with no team to
        // return to.
        assertEquals("Bob\n", console("team IDLETAB_AFK Bob", "join Bob", "list"));
    }

    @Test
    void stoppingGivesTheTeamBack() throws Exception {
        idle("Alice");
        server.stop();
        // Stopping with Alice still online and AFK gives her red back.
        assertEquals("red", team("Alice"));
    }

    @Test
    void anOriginalTeamRemovedWhileAfkLeavesThePlayerWithoutTeam() throws Exception {
        idle("Alice");
        server.getScoreboard().removePlayerTeam(server.getScoreboard().getPlayerTeam("red"));
        // Once the red team is deleted, coming back leaves Alice in no team at all, neither red
        // nor AFK.
        assertEquals("Alice\n", console("move Alice 1 0 0", "list"));
    }

    @Test
    void afkToggles() throws Exception {
        assertEquals("[Dan] You are now AFK\n[AFK] Dan (IDLETAB_AFK)\n", console("join Dan", "run Dan afk", "list"));
        // The leading slash is accepted because console's run strips it.
        assertEquals("[Dan] You are no longer AFK\nDan\n", console("run Dan /afk", "list"));
    }

    @Test
    void afkListNamesTheAfkPlayers() throws Exception {
        assertEquals("[Eve] You are now AFK\n[Eve] AFK players: Eve\n", console("join Eve", "run Eve afk", "run Eve afk list"));
    }

    @Test
    void afkTimeIsForOperatorsAndSaved() throws Exception {
        // A non-operator cannot see time at all, so the refusal reads as an unknown command, not
        // as a permission error.
        assertEquals("[Bob] Unknown or incomplete command: time\n", console("join Bob", "run Bob afk time 5"));
        // op gives level 4, above the 2 required, and 5 s is saved as 5000 ms.
        assertEquals("[Bob] AFK timeout changed to 5s\n", console("op Bob", "run Bob afk time 5"));
        assertEquals("{\n  \"idleTimeoutMs\": 5000\n}", Files.readString(AFKManagerTest.CONFIG));
    }

    @Test
    void refusedCommandsTellThePlayerWhy() throws Exception {
        assertEquals("[Fay] Unknown or incomplete command: nap\n[Fay] Invalid integer 'soon'\n",
                console("join Fay", "run Fay afk nap", "op Fay", "run Fay afk time soon"));
    }

    @Test
    void afkLanguageSetsAndShowsTheLanguage() throws Exception {
        // "PL" in upper case is accepted, and the confirmation, the current name and the list all
        // come in Polish.
        assertEquals("[Gus] [AFK-STATUS] Język ustawiony na polski.\n[Gus] Aktualny język: polish\n"
                        + "[Gus] Obsługiwane języki: " + AFKManager.supportedLangsDisplay() + "\n",
                console("join Gus", "run Gus afk language PL", "run Gus afk language"));
    }

    @Test
    void afkHelp() throws Exception {
        assertEquals("[Hal] " + AFKManager.getHelpText("english") + "\n", console("join Hal", "run Hal afk help"));
    }

    @Test
    void clientLanguageHoldsUntilOneIsPicked() throws Exception {
        // Ida's client reports fr_fr, so the first reply is French; after she picks en, even the
        // confirmation is English and the client default no longer applies.
        assertEquals("[Ida] Vous êtes maintenant AFK\n[Ida] [AFK-STATUS] Language set to English.\n[Ida] You are no longer AFK\n",
                console("join Ida fr_fr", "run Ida afk", "run Ida afk language en", "run Ida afk"));
    }
}
