/*
 * Registers the /afk command tree when Forge posts RegisterCommandsEvent, and hands each
 * subcommand to AFKManager, which holds the AFK flags, the idle timeout and each player's
 * language. Every executes lambda finds the player through player(ctx), looks up its language
 * through lang(ctx), and sends the text from an AFKManager tr method through reply. The 1 that
 * reply returns becomes the command's result. The time branch changes the timeout before it
 * replies, so that change has already happened when the reply is built.
 */
package com.example.idletab;

import java.util.List;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// /afk, as AFKManager.getHelpText lists it. Every answer goes to the player who typed the command,
// in that player's language.
@Mod.EventBusSubscriber(modid = "idletab", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AFKCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent evt) {
        // Bare /afk flips the manual AFK flag, and the boolean it returns, true when the player is
        // now AFK, picks which of the two messages is sent.
        evt.getDispatcher().register(Commands.literal("afk")
                .executes(ctx -> reply(ctx, AFKManager.toggleManualAfk(player(ctx))
                        ? AFKManager.trNowAfk(lang(ctx)) : AFKManager.trNoLongerAfk(lang(ctx))))
                .then(Commands.literal("help").executes(ctx -> reply(ctx, AFKManager.getHelpText(lang(ctx)))))
                .then(Commands.literal("list").executes(ctx -> {
                    // An empty list gets its own message rather than a header followed by no
                    // names.
                    List<String> names = AFKManager.getAfkNames();
                    return reply(ctx, names.isEmpty() ? AFKManager.trNoAfkPlayers(lang(ctx))
                            : AFKManager.trAfkPlayersList(lang(ctx), names));
                }))
                // Admin only: permission level 2, as vanilla's operator commands.
                .then(Commands.literal("time").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("s", IntegerArgumentType.integer()).executes(ctx -> {
                            // integer() is given no bounds, so zero or a negative number reaches
                            // setIdleTimeout as typed.
                            int seconds = IntegerArgumentType.getInteger(ctx, "s");
                            // The seconds are widened to long before multiplying, so 5 becomes
                            // 5000 ms, and 3,000,000 s, which would overflow int as milliseconds,
                            // still fits.
                            AFKManager.setIdleTimeout(seconds * 1000L);
                            // The reply repeats the seconds as typed, not the stored milliseconds.
                            return reply(ctx, AFKManager.trIdleTimeoutChanged(lang(ctx), seconds));
                        })))
                .then(Commands.literal("language")
                        .executes(ctx -> {
                            // The language is read once, so both replies below use the same one.
                            String lang = lang(ctx);
                            // The language name is also the text's argument, so a Polish player
                            // reads "Aktualny język: polish".
                            reply(ctx, AFKManager.trCurrentLanguage(lang, lang));
                            // Two messages are sent, and the command's result is the second
                            // reply's 1.
                            return reply(ctx, AFKManager.trSupportedLanguages(lang));
                        })
                        .then(Commands.argument("lang", StringArgumentType.word()).executes(ctx -> {
                            // The word is passed on as typed, and AFKManager maps it, so "PL"
                            // selects Polish.
                            AFKManager.setPlayerLanguage(player(ctx).getUUID(), StringArgumentType.getString(ctx, "lang"));
                            // lang(ctx) runs after the change, so the confirmation already comes
                            // in the newly chosen language.
                            return reply(ctx, AFKManager.trLanguageSetConfirmation(lang(ctx)));
                        }))));
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().getPlayerOrException();
    }

    /**
     * The language is looked up again on every call, so a change takes effect from the very next
     * reply.
     */
    private static String lang(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return AFKManager.getPlayerLanguage(player(ctx).getUUID());
    }

    /**
     * Returns 1, Brigadier's usual count of a single success, so every branch that ends in reply
     * reports success.
     */
    private static int reply(CommandContext<CommandSourceStack> ctx, String text) throws CommandSyntaxException {
        player(ctx).sendSystemMessage(Component.literal(text));
        return 1;
    }
}
