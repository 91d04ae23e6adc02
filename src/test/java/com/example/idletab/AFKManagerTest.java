/*
 * Drives AFKManager's static state directly, with no server running. setIdleTimeout also writes
 * the config file, and loadConfig reads it back or creates it, as the assertions show. The file
 * lives under config/ in the working directory, and IdleTabServerTest uses the same file.
 */
package com.example.idletab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

// The rules that need no running server: the config file and the player's language.
class AFKManagerTest {

    /**
     * The path is relative to the working directory, and IdleTabServerTest reads it through this
     * field.
     */
    static final Path CONFIG = Path.of("config", "idletab-config.json");

    @Test
    void configFile() throws Exception {
        // Setting a timeout first makes sure the file exists, because Files.delete fails on a
        // missing file.
        AFKManager.setIdleTimeout(12_000);
        Files.delete(CONFIG);
        // With the file gone, loadConfig writes one from the current 12000 ms in this exact
        // two-space layout.
        AFKManager.loadConfig();
        assertEquals("{\n  \"idleTimeoutMs\": 12000\n}", Files.readString(CONFIG));

        // Because the file holds only {} before the save, saved shows that setIdleTimeout rewrites
        // the whole file; restoring that text after setting 1000 must bring 7000 back.
        Files.writeString(CONFIG, "{}");
        AFKManager.setIdleTimeout(7_000);
        String saved = Files.readString(CONFIG);
        AFKManager.setIdleTimeout(1_000);
        Files.writeString(CONFIG, saved);
        AFKManager.loadConfig();
        assertEquals(7_000, AFKManager.getIdleTimeout());

        // A file without idleTimeoutMs keeps the timeout loaded last instead of resetting it.
        Files.writeString(CONFIG, "{}");
        AFKManager.loadConfig();
        assertEquals(7_000, AFKManager.getIdleTimeout());

        // A non-numeric value is skipped in the same way.
        Files.writeString(CONFIG, "{\"idleTimeoutMs\": \"abc\"}");
        AFKManager.loadConfig();
        assertEquals(7_000, AFKManager.getIdleTimeout());
    }

    @Test
    void languageRules() {
        UUID id = UUID.randomUUID();
        // The client's locale pt_br sets a default of portuguese.
        AFKManager.setDefaultLanguageFromClient(id, "pt_br");
        assertEquals("portuguese", AFKManager.getPlayerLanguage(id));
        // An explicit choice, even padded and in upper case, maps to spanish and outranks a client
        // default given later.
        AFKManager.setPlayerLanguage(id, " ES_ES ");
        AFKManager.setDefaultLanguageFromClient(id, "fr_fr");
        assertEquals("spanish", AFKManager.getPlayerLanguage(id));
        AFKManager.setPlayerLanguage(id, "klingon");
        assertEquals("english", AFKManager.getPlayerLanguage(id));
        // Clearing the choice brings back portuguese from the first client default, not fr_fr.
        AFKManager.setPlayerLanguage(id, null);
        assertEquals("portuguese", AFKManager.getPlayerLanguage(id));
    }
}
