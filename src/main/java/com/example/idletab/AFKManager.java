/*
 * Tracks each online player's position, view angles and chat, and marks them AFK after an idle
 * timeout by moving them onto a dedicated scoreboard team and later back. Forge events drive it:
 * login creates a Tracked record, player ticks and chat refresh its activity time or clear AFK,
 * and each server tick compares the elapsed idle time against idleTimeoutMs. applyAfkTeam stores
 * the player's previous team name in the Tracked record and restoreOriginalTeam consumes it, so
 * the two must alternate per player. Per-player language keys, chosen manually or taken from the
 * client locale, select among fixed message strings, and the timeout is persisted to a JSON config
 * file.
 */
package com.example.idletab;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "idletab", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AFKManager {

    /**
     * Idle threshold in milliseconds, 30 seconds unless loadConfig or setIdleTimeout replaces it;
     * volatile so a value written on one thread is visible to the server tick that reads it.
     */
    private static volatile long idleTimeoutMs = 30_000L;
    /**
     * Resolved once at class load inside the Forge config directory; loadConfig and saveConfig
     * both use this single file.
     */
    private static final Path CONFIG_PATH =
            FMLPaths.CONFIGDIR.get().resolve("idletab-config.json");

    // Équipe AFK
    private static final String AFK_TEAM_NAME = "IDLETAB_AFK";
    /**
     * Gray prefix placed on the AFK team, so members' displayed names gain it; reapplied each time
     * applyAfkTeam runs.
     */
    private static final Component AFK_PREFIX = Component.literal("[AFK] ").withStyle(ChatFormatting.GRAY);

    // Player tracking
    private static final Map<UUID, Tracked> tracked = new ConcurrentHashMap<>();

    // language mapping: manual overrides and auto-detected defaults
    private static final Map<UUID, String> manualLang = new ConcurrentHashMap<>();
    /**
     * Client-locale defaults, consulted by getPlayerLanguage only when manualLang has no entry for
     * the player. Neither language map is cleared on logout, so choices survive a reconnect for
     * the life of the server process.
     */
    private static final Map<UUID, String> autoLang = new ConcurrentHashMap<>();

    // supported languages (normalized keys)
    private static final List<String> SUPPORTED_LANGS = List.of(
            "english", "french", "spanish", "italian",
            "german", "portuguese", "russian", "japanese",
            "korean", "polish"
    );

    // ------------------ Language helpers ------------------

    public static void setPlayerLanguage(UUID playerId, String langKey) {
        if (playerId == null) return;
        // A null key clears the manual override, so getPlayerLanguage falls back to the
        // auto-detected or English value.
        if (langKey == null) {
            manualLang.remove(playerId);
            return;
        }
        // Normalization already turns unrecognized input into "english", e.g. "fr" becomes
        // "french" and "klingon" becomes "english".
        langKey = normalizeLangKey(langKey);
        // fallback to english if unknown
        if (!SUPPORTED_LANGS.contains(langKey)) langKey = "english";
        manualLang.put(playerId, langKey);
    }

    /**
     * Stores the mapped locale unless a manual choice exists; an unmapped locale still stores
     * "english".
     */
    public static void setDefaultLanguageFromClient(UUID playerId, String clientLangCode) {
        if (playerId == null) return;
        // If user has manual override, don't change it
        if (manualLang.containsKey(playerId)) return;
        String mapped = mapClientLangToKey(clientLangCode);
        autoLang.put(playerId, mapped);
    }

    /**
     * Resolution order is manual override, then auto-detected value, then "english"; blank strings
     * are skipped as if absent, and a null id yields "english".
     */
    public static String getPlayerLanguage(UUID playerId) {
        if (playerId == null) return "english";
        String m = manualLang.get(playerId);
        if (m != null && !m.isBlank()) return m;
        String a = autoLang.get(playerId);
        if (a != null && !a.isBlank()) return a;
        return "english";
    }

    /** Returns canonical list of supported language keys */
    public static List<String> getSupportedLangs() {
        // The List.of result is immutable, so callers cannot alter the supported set.
        return SUPPORTED_LANGS;
    }

    /** Human-friendly joined string for messages */
    public static String supportedLangsDisplay() {
        // Joins in declaration order, e.g. "english, french, spanish, ...", and is used by
        // trSupportedLanguages.
        return SUPPORTED_LANGS.stream().collect(Collectors.joining(", "));
    }

    /**
     * Normalize various user inputs to canonical language key.
     * Accepts 'en','english','fr','french','es','es_es', etc.; unknown input gives 'english'.
     */
    public static String normalizeLangKey(String input) {
        if (input == null) return "english";
        // Trimmed and lower-cased with the ROOT locale so "  FR " matches "fr" regardless of the
        // server's default locale.
        String lower = input.trim().toLowerCase(Locale.ROOT);
        switch (lower) {
            case "en": case "english": return "english";
            case "fr": case "french": return "french";
            case "es": case "es_es": case "spanish": return "spanish";
            case "it": case "italian": return "italian";
            case "de": case "german": return "german";
            case "pt": case "portuguese": return "portuguese";
            case "ru": case "russian": return "russian";
            case "ja": case "jap": case "japanese": return "japanese";
            case "ko": case "korean": return "korean";
            case "pl": case "polish": return "polish";
            // Full client codes other than "es_es", such as "fr_fr", land here and become
            // "english"; mapClientLangToKey handles those by prefix instead.
            default:
                return "english";
        }
    }

    /** Map client language code (e.g. "fr_fr", "en_us") to canonical key. */
    public static String mapClientLangToKey(String clientLangCode) {
        if (clientLangCode == null) return "english";
        String lower = clientLangCode.toLowerCase(Locale.ROOT);
        // Two-letter prefix tests, so "fr_ca" gives "french" and "pt_br" gives "portuguese"; codes
        // for other languages, such as "zh_cn", reach the English default.
        if (lower.startsWith("fr")) return "french";
        if (lower.startsWith("es")) return "spanish";
        if (lower.startsWith("it")) return "italian";
        if (lower.startsWith("de")) return "german";
        if (lower.startsWith("pt")) return "portuguese";
        if (lower.startsWith("ru")) return "russian";
        if (lower.startsWith("ja")) return "japanese";
        if (lower.startsWith("ko")) return "korean";
        if (lower.startsWith("pl")) return "polish";
        if (lower.startsWith("en")) return "english";
        return "english";
    }

    // ------------------ Localized messages ------------------

    public static String getHelpText(String langKey) {
        if (langKey == null) langKey = "english";
        // Normalizing lets callers pass a code like "de" as well as a stored key.
        langKey = normalizeLangKey(langKey);
        // Each text block has its closing quotes on the last content line, so the returned help
        // has no trailing newline, and the common leading indentation is stripped by the text
        // block rules.
        return switch (langKey) {
            case "french" -> """
        /afk — active ou désactive votre statut AFK
        /afk help — affiche cette aide
        /afk list — affiche la liste des AFK
        /afk time <s> — change le délai AFK (admin seulement)
        /afk language <lang> — change la langue (ex: english, french)""";
            case "spanish" -> """
        /afk — activa/desactiva tu estado AFK
        /afk help — muestra esta ayuda
        /afk list — lista los jugadores AFK
        /afk time <s> — cambia el tiempo AFK (solo admin)
        /afk language <lang> — cambia el idioma (ej: english, spanish)""";
            case "italian" -> """
        /afk — attiva/disattiva lo stato AFK
        /afk help — mostra questo aiuto
        /afk list — elenco giocatori AFK
        /afk time <s> — cambia il timeout AFK (solo admin)
        /afk language <lang> — cambia lingua (es: english, italian)""";
            case "german" -> """
        /afk — AFK-Status umschalten
        /afk help — diese Hilfe anzeigen
        /afk list — Liste der AFK-Spieler
        /afk time <s> — AFK-Timeout ändern (nur Admin)
        /afk language <lang> — Sprache ändern (z.B. english, german)""";
            case "portuguese" -> """
        /afk — alterna estado AFK
        /afk help — mostra esta ajuda
        /afk list — lista jogadores AFK
        /afk time <s> — altera tempo AFK (apenas admin)
        /afk language <lang> — muda o idioma (ex: english, portuguese)""";
            case "russian" -> """
        /afk — включить/отключить статус AFK
        /afk help — показать эту помощь
        /afk list — список AFK игроков
        /afk time <s> — изменить время AFK (только админ)
        /afk language <lang> — сменить язык (напр.: english, russian)""";
            case "japanese" -> """
        /afk — AFK 状態を切り替えます
        /afk help — ヘルプを表示
        /afk list — AFK プレイヤー一覧
        /afk time <s> — AFK タイムアウトを変更 (管理者のみ)
        /afk language <lang> — 言語を変更 (例: english, japanese)""";
            case "korean" -> """
        /afk — AFK 상태 전환
        /afk help — 도움말 표시
        /afk list — AFK 플레이어 목록
        /afk time <s> — AFK 시간 변경 (관리자만)
        /afk language <lang> — 언어 변경 (예: english, korean)""";
            case "polish" -> """
        /afk — włącz/wyłącz status AFK
        /afk help — pokaż pomoc
        /afk list — lista graczy AFK
        /afk time <s> — zmień timeout AFK (tylko admin)
        /afk language <lang> — zmień język (np. english, polish)""";
            // Reached for "english" and for anything normalizeLangKey maps there.
            default -> """
        /afk — Toggle AFK status
        /afk help — Show this help
        /afk list — List AFK players
        /afk time <s> — Change AFK timeout (Admin only)
        /afk language <lang> — change language (eg: english, french)""";
        };
    }

    /**
     * Like most tr methods, normalizes first so null, a short code or a stored key all select a
     * string, with English for anything unrecognized.
     */
    public static String trNowAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "Vous êtes maintenant AFK";
            case "spanish" -> "Ahora estás AFK";
            case "italian" -> "Sei ora AFK";
            case "german" -> "Du bist jetzt AFK";
            case "portuguese" -> "Você agora está AFK";
            case "russian" -> "Вы теперь AFK";
            case "japanese" -> "あなたはAFKになりました";
            case "korean" -> "이제 AFK 상태입니다";
            case "polish" -> "Jesteś teraz AFK";
            default -> "You are now AFK";
        };
    }

    public static String trNoLongerAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "Vous n'êtes plus AFK";
            case "spanish" -> "Ya no estás AFK";
            case "italian" -> "Non sei più AFK";
            case "german" -> "Du bist nicht mehr AFK";
            case "portuguese" -> "Você não está mais AFK";
            case "russian" -> "Вы больше не AFK";
            case "japanese" -> "AFK状態が解除されました";
            case "korean" -> "더 이상 AFK 상태가 아닙니다";
            case "polish" -> "Już nie jesteś AFK";
            default -> "You are no longer AFK";
        };
    }

    public static String trNoAfkPlayers(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "Aucun joueur AFK";
            case "spanish" -> "Ningún jugador AFK";
            case "italian" -> "Nessun giocatore AFK";
            case "german" -> "Keine AFK-Spieler";
            case "portuguese" -> "Nenhum jogador AFK";
            case "russian" -> "Нет AFK игроков";
            case "japanese" -> "AFK プレイヤーはいません";
            case "korean" -> "AFK 플레이어가 없습니다";
            case "polish" -> "Brak graczy AFK";
            default -> "No AFK players";
        };
    }

    /**
     * Names are joined in the order given; an empty list yields only the label.
     */
    public static String trAfkPlayersList(String langKey, List<String> names) {
        langKey = normalizeLangKey(langKey);
        String joined = String.join(", ", names);
        return switch (langKey) {
            case "french" -> "Joueurs AFK : " + joined;
            case "spanish" -> "Jugadores AFK: " + joined;
            case "italian" -> "Giocatori AFK: " + joined;
            case "german" -> "AFK-Spieler: " + joined;
            case "portuguese" -> "Jogadores AFK: " + joined;
            case "russian" -> "AFK игроки: " + joined;
            case "japanese" -> "AFK プレイヤー: " + joined;
            case "korean" -> "AFK 플레이어: " + joined;
            case "polish" -> "Gracze AFK: " + joined;
            default -> "AFK players: " + joined;
        };
    }

    /**
     * The number is inserted unchanged, e.g. 45 gives "45s" in English, while Japanese and Korean
     * use their own unit characters instead of "s".
     */
    public static String trIdleTimeoutChanged(String langKey, int seconds) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "Temps AFK changé à " + seconds + "s";
            case "spanish" -> "Tiempo AFK cambiado a " + seconds + "s";
            case "italian" -> "Timeout AFK cambiato a " + seconds + "s";
            case "german" -> "AFK-Timeout geändert auf " + seconds + "s";
            case "portuguese" -> "Tempo AFK alterado para " + seconds + "s";
            case "russian" -> "Время AFK изменено на " + seconds + "s";
            case "japanese" -> "AFK タイムアウトが " + seconds + "秒 に変更されました";
            case "korean" -> "AFK 시간 제한이 " + seconds + "초로 변경되었습니다";
            case "polish" -> "Czas AFK zmieniony na " + seconds + "s";
            default -> "AFK timeout changed to " + seconds + "s";
        };
    }

    public static String trSupportedLanguages(String langKey) {
        langKey = normalizeLangKey(langKey);
        // The listed names stay as the English keys in every language.
        String list = supportedLangsDisplay();
        return switch (langKey) {
            case "french" -> "Langues supportées: " + list;
            case "spanish" -> "Idiomas soportados: " + list;
            case "italian" -> "Lingue supportate: " + list;
            case "german" -> "Unterstützte Sprachen: " + list;
            case "portuguese" -> "Línguas suportadas: " + list;
            case "russian" -> "Поддерживаемые языки: " + list;
            case "japanese" -> "サポートされている言語: " + list;
            case "korean" -> "지원되는 언어: " + list;
            case "polish" -> "Obsługiwane języki: " + list;
            default -> "Supported languages: " + list;
        };
    }

    /**
     * Unlike its neighbours this does not normalize lang, so it must already be a canonical key; a
     * code such as "fr" selects the English text. currentLangKey is shown as passed.
     */
    public static String trCurrentLanguage(String lang, String currentLangKey) {
        return switch (lang) {
            case "french" -> "Langue actuelle : " + currentLangKey;
            case "spanish" -> "Idioma actual: " + currentLangKey;
            case "italian" -> "Lingua attuale: " + currentLangKey;
            case "german" -> "Aktuelle Sprache: " + currentLangKey;
            case "portuguese" -> "Idioma atual: " + currentLangKey;
            case "russian" -> "Текущий язык: " + currentLangKey;
            case "japanese" -> "現在の言語: " + currentLangKey;
            case "korean" -> "현재 언어: " + currentLangKey;
            case "polish" -> "Aktualny język: " + currentLangKey;
            default -> "Current language: " + currentLangKey;
        };
    }

    /** used to give confirmation in player's language after changing */
    public static String trLanguageSetConfirmation(String normalizedLangKey) {
        // Normalizing here makes "jap" or "ja" confirm in Japanese; unknown input confirms in
        // English, matching what setPlayerLanguage stores.
        normalizedLangKey = normalizeLangKey(normalizedLangKey);
        return switch (normalizedLangKey) {
            case "french" -> "[AFK-STATUS] Langue définie sur le français.";
            case "spanish" -> "[AFK-STATUS] Idioma establecido en español.";
            case "italian" -> "[AFK-STATUS] Lingua impostata su italiano.";
            case "german" -> "[AFK-STATUS] Sprache auf Deutsch gesetzt.";
            case "portuguese" -> "[AFK-STATUS] Idioma definido para português.";
            case "russian" -> "[AFK-STATUS] Язык установлен на русский.";
            case "japanese" -> "[AFK-STATUS] 言語を日本語に設定しました。";
            case "korean" -> "[AFK-STATUS] 언어가 한국어로 설정되었습니다.";
            case "polish" -> "[AFK-STATUS] Język ustawiony na polski.";
            default -> "[AFK-STATUS] Language set to English.";
        };
    }

    // ------------------ Event handlers and core logic ------------------

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent evt) {
        // Only ServerPlayer entities get a record; the new Tracked replaces any earlier one for
        // this UUID, resetting its position snapshot and activity time.
        if (!(evt.getEntity() instanceof ServerPlayer p)) return;
        Tracked t = new Tracked(p);
        tracked.put(p.getUUID(), t);
        // Uses the locale the client reported in its settings; a manual language choice still held
        // in manualLang blocks this.
        setDefaultLanguageFromClient(p.getUUID(), p.clientInformation().language());

        // Restore joueur à la connexion si dans la team AFK
        try {
            // Any failure while inspecting the scoreboard is swallowed so login handling still
            // completes.
            MinecraftServer server = p.getServer();
            if (server != null) {
                Scoreboard scoreboard = server.getScoreboard();
                PlayerTeam current = scoreboard.getPlayersTeam(p.getScoreboardName());
                // A player who enters while still on IDLETAB_AFK is taken off it; the fresh
                // Tracked has no originalTeamName, so no previous team is re-added.
                if (current != null && AFK_TEAM_NAME.equals(current.getName())) {
                    restoreOriginalTeam(p, t);
                    t.isAfk = false;
                    t.lastActiveTime = System.currentTimeMillis();
                }
            }
        } catch (Throwable ignored) { }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent evt) {
        if (!(evt.getEntity() instanceof ServerPlayer p)) return;
        // Removing the record first stops the server tick from acting on this player; the team is
        // restored only if the player was AFK, using the stored original team.
        Tracked t = tracked.remove(p.getUUID());
        if (t != null && t.isAfk) {
            restoreOriginalTeam(p, t);
        }
    }

    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent evt) {
        if (!(evt.getPlayer() instanceof ServerPlayer)) return;
        ServerPlayer p = evt.getPlayer();
        // Created on demand in case chat arrives for a player without a record; any chat message
        // counts as activity and ends AFK.
        Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));
        t.lastActiveTime = System.currentTimeMillis();
        if (t.isAfk) {
            t.isAfk = false;
            restoreOriginalTeam(p, t);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent evt) {
        // Filtering to the server side and the END phase gives one check per player per tick.
        if (evt.side.isClient()) return;
        if (evt.phase != TickEvent.Phase.END) return;
        if (!(evt.player instanceof ServerPlayer p)) return;

        Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));

        // The snapshot changes only when motion passes the threshold, so slow drift accumulates:
        // 0.0005 blocks per tick on X exceeds 1e-3 after three ticks and then counts as movement.
        boolean moved = Math.abs(p.getX() - t.lastX) > 1e-3
                || Math.abs(p.getY() - t.lastY) > 1e-3
                || Math.abs(p.getZ() - t.lastZ) > 1e-3;
        // A yaw or pitch change above half a degree from the snapshot counts; 0.3 degrees of
        // turning does not.
        boolean rotated = Math.abs(p.getYRot() - t.lastYaw) > 0.5
                || Math.abs(p.getXRot() - t.lastPitch) > 0.5;

        if (moved || rotated) {
            // updateFrom also refreshes lastActiveTime, so both branches below leave the player
            // freshly active.
            t.updateFrom(p);
            // Movement ends AFK whether it was entered by timeout or by toggleManualAfk.
            if (t.isAfk) {
                t.isAfk = false;
                restoreOriginalTeam(p, t);
            } else {
                t.lastActiveTime = System.currentTimeMillis();
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        // At server stop, restore any players currently AFK to avoid leaving them in IDLETAB_AFK
        try {
            // Iterates a copy of the entries; each player's restore has its own catch so one
            // failure does not stop the rest.
            for (var e : new ArrayList<>(tracked.entrySet())) {
                UUID id = e.getKey();
                Tracked t = e.getValue();
                if (t == null) continue;
                if (!t.isAfk) continue;

                // try to get the ServerPlayer directly and restore original team
                ServerPlayer p = IdleTabServerUtils.getPlayerByUUID(id);
                // Entries whose player cannot be looked up are left as they are.
                if (p != null) {
                    try { restoreOriginalTeam(p, t); t.isAfk = false; } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        // Time is read once so every player in this pass is measured against the same instant.
        long now = System.currentTimeMillis();
        for (var e : new ArrayList<>(tracked.entrySet())) {
            UUID id = e.getKey();
            Tracked t = e.getValue();
            ServerPlayer p = IdleTabServerUtils.getPlayerByUUID(id);
            // Records whose player lookup returns null are skipped rather than removed.
            if (p == null) continue;

            // With the default 30000 ms, a player last active at 1000 becomes AFK on the first
            // tick at or after 31000, since the comparison is >=. Players already AFK are skipped,
            // so applyAfkTeam runs once per idle period.
            if (!t.isAfk && now - t.lastActiveTime >= idleTimeoutMs) {
                t.isAfk = true;
                applyAfkTeam(p, t);
            }
        }
    }

    // ---------- API et config ----------
    public static void setIdleTimeout(long ms) {
        // Stored without bounds checking and written to disk at once; a value of 0 or less makes
        // players eligible as soon as the next server tick sees them.
        idleTimeoutMs = ms;
        saveConfig();
    }

    public static long getIdleTimeout() {
        return idleTimeoutMs;
    }

    public static void loadConfig() {
        // A missing file is created holding the current timeout; an existing file overrides it
        // only when it has an idleTimeoutMs key.
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("idleTimeoutMs")) {
                    idleTimeoutMs = json.get("idleTimeoutMs").getAsLong();
                }
            } catch (IOException | RuntimeException e) {
                // Unreadable files, malformed JSON, a non-object root or a non-numeric value are
                // all logged and leave idleTimeoutMs unchanged.
                IdleTabServerUtils.logError("Impossible de lire le fichier de config IdleTab", e);
            }
        } else {
            saveConfig();
        }
    }

    public static void saveConfig() {
        JsonObject json = new JsonObject();
        // Writes a single-property object, e.g. {"idleTimeoutMs": 30000}, replacing the whole
        // file; pretty printing spreads it over several lines.
        json.addProperty("idleTimeoutMs", idleTimeoutMs);
        // Files.newBufferedWriter creates or truncates the file; on failure the error is logged
        // and the in-memory timeout still applies.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
        } catch (IOException e) {
            IdleTabServerUtils.logError("Impossible d'écrire le fichier de config IdleTab", e);
        }
    }
    // -----------------------------------

    // Toggle AFK pour un joueur - never auto-messages
    public static boolean toggleManualAfk(ServerPlayer p) {
        // Returns the new state: true when the player has just been put on the AFK team, false
        // when taken off it.
        Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));

        if (t.isAfk) {
            t.isAfk = false;
            restoreOriginalTeam(p, t);
            // Resetting the activity time stops the next server tick from marking the player AFK
            // again straight away.
            t.lastActiveTime = System.currentTimeMillis();
            return false;
        } else {
            // A manual AFK lasts until the player moves, turns, chats or toggles again, since the
            // tick and chat handlers clear it.
            t.isAfk = true;
            applyAfkTeam(p, t);
            return true;
        }
    }

    // Liste les joueurs AFK actuellement suivis
    public static List<String> getAfkNames() {
        // Order follows map iteration and is not sorted; an empty list means no tracked player is
        // AFK.
        List<String> names = new ArrayList<>();
        for (var e : tracked.entrySet()) {
            if (e.getValue().isAfk) {
                String name = e.getValue().lastName;
                // lastName is set by updateFrom and so is normally filled; the lookup and then the
                // UUID string are fallbacks.
                if (name == null) {
                    ServerPlayer p = IdleTabServerUtils.getPlayerByUUID(e.getKey());
                    if (p != null) name = p.getScoreboardName();
                    else name = e.getKey().toString();
                }
                names.add(name);
            }
        }
        return names;
    }

    // ---------------- TEAM helpers: apply / restore sécurisées ----------------
    private static void applyAfkTeam(ServerPlayer player, Tracked t) {
        // No server means no scoreboard, so nothing changes and originalTeamName keeps its
        // previous value.
        MinecraftServer server = player.getServer();
        if (server == null) return;
        Scoreboard scoreboard = server.getScoreboard();

        // récupérer team actuelle du joueur et la stocker
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // Saved before joining the AFK team so restoreOriginalTeam can put the player back; null
        // records that the player had no team.
        t.originalTeamName = (currentTeam != null) ? currentTeam.getName() : null;

        // Recherche ou création de la team AFK
        PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
        if (afkTeam == null) {
            // Each property is set in its own try so a failure in one still lets the others apply.
            afkTeam = scoreboard.addPlayerTeam(AFK_TEAM_NAME);
            // On tente d'initialiser les propriétés, chaque échec est ignoré
            try {
                afkTeam.setDisplayName(Component.literal("AFK"));
            } catch (Throwable ignored) {}
            try {
                afkTeam.setColor(ChatFormatting.GRAY);
            } catch (Throwable ignored) {}
            try {
                afkTeam.setPlayerPrefix(AFK_PREFIX);
            } catch (Throwable ignored) {}
        } else {
            // si la team existe déjà, réappliquer le préfixe
            try {
                afkTeam.setPlayerPrefix(AFK_PREFIX);
            } catch (Throwable ignored) {}
        }

        // ajouter le joueur à la team AFK (robuste)
        try {
            // On failure the player gets a plain notice, but isAfk stays true as set by the
            // caller.
            scoreboard.addPlayerToTeam(player.getScoreboardName(), afkTeam);
        } catch (Throwable ex) {
            player.sendSystemMessage(Component.literal("[IdleTab] Impossible d'ajouter à la team AFK"));
        }
    }

    /**
     * AFK membership is removed first so the null-team check below can then tell whether the
     * player is free to rejoin the original team.
     */
    private static void restoreOriginalTeam(ServerPlayer player, Tracked t) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        Scoreboard scoreboard = server.getScoreboard();

        // retirer de la team AFK si présente
        try {
            PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
            if (afkTeam != null) {
                PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
                // Removal happens only when the player's current team really is IDLETAB_AFK, so a
                // player moved elsewhere meanwhile is not disturbed.
                if (current != null && AFK_TEAM_NAME.equals(current.getName())) {
                    scoreboard.removePlayerFromTeam(player.getScoreboardName(), afkTeam);
                }
            }
        } catch (Throwable ignored) {}

        // si l'équipe d'origine existe et n'est pas null, on la restaure
        if (t.originalTeamName != null) {
            try {
                PlayerTeam orig = scoreboard.getPlayerTeam(t.originalTeamName);
                // If the original team was deleted while the player was AFK, the player is left
                // without a team. A player moved to another team meanwhile stays in it.
                if (orig != null && scoreboard.getPlayersTeam(player.getScoreboardName()) == null) {
                    scoreboard.addPlayerToTeam(player.getScoreboardName(), orig);
                }
            } catch (Throwable ignored) {}
        }

        // Cleared once restore has been attempted; applyAfkTeam records a fresh value on each AFK
        // entry.
        t.originalTeamName = null;
    }

    // ---------------- Tracked class ----------------
    static final class Tracked {
        /**
         * Per-player record holding the last significant position and view snapshot, the time of
         * last activity, the AFK flag, the team to restore and a display name. Fields are plain
         * and mutated from the event handlers without locking.
         */
        final UUID uuid;
        double lastX, lastY, lastZ;
        float lastYaw, lastPitch;
        /**
         * Epoch milliseconds from System.currentTimeMillis, compared against idleTimeoutMs by
         * onServerTick.
         */
        long lastActiveTime;
        boolean isAfk = false;
        /**
         * Set by applyAfkTeam and cleared by restoreOriginalTeam; null also means the player had
         * no team.
         */
        String originalTeamName = null;
        String lastName = null; // dernier nom connu pour l'affichage

        Tracked(ServerPlayer p) {
            this.uuid = p.getUUID();
            // Taking the snapshot at construction counts creation as activity, so a new record
            // starts a full timeout period.
            updateFrom(p);
        }

        void updateFrom(ServerPlayer p) {
            lastX = p.getX();
            lastY = p.getY();
            lastZ = p.getZ();
            lastYaw = p.getYRot();
            lastPitch = p.getXRot();
            // Every snapshot refresh also counts as activity.
            lastActiveTime = System.currentTimeMillis();
            // essayer de mémoriser un nom lisible pour affichage garanti
            try {
                lastName = p.getScoreboardName();
            } catch (Throwable ignored) {
                // Falls back to the display name, then the UUID string, so lastName ends up
                // non-null.
                try { lastName = p.getName().getString(); } catch (Throwable ignored2) { lastName = uuid.toString(); }
            }
        }
    }
}
