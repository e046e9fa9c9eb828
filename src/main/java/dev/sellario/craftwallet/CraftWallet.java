/*
 * Registers two chat commands and provides a key-shortening helper. /wallet reads a player's
 * session data from PlayerDataManager and prints the stored wallet address as aqua text that
 * copies itself on click. /transaction is limited by a permission check. It reads both players'
 * wallets and asks TransactionAPI to build a transfer of SOL or of a typed mint. It then hands the
 * serialized transaction, with the sending player, to sendPacket as a RequestSignS2CPacket. No
 * signing happens here, so a success message only means that packet was handed off.
 */
package dev.sellario.craftwallet;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.sellario.craftwallet.network.packet.CraftWalletPacket;
import dev.sellario.craftwallet.network.packet.RequestSignS2CPacket;
import dev.sellario.craftwallet.object.token.Token;
import dev.sellario.craftwallet.util.CraftNumbers;
import dev.sellario.craftwallet.util.PlayerDataManager;
import dev.sellario.craftwallet.util.TransactionAPI;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Tuple;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.token.Mint;
import software.sava.core.encoding.Base58;
import software.sava.core.tx.Transaction;

public class CraftWallet {

    public static final String ID = "craftwallet";
    /**
     * The logger is created from ID, so its output carries that name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(ID);

    public static String shortPublicKey(PublicKey key) {
        // Delegates with four characters kept at each end.
        return shortPublicKey(key, 4);
    }

    /**
     * Keeps length characters from each end of the base58 text, joined by "...". For a
     * 44-character key and length 4, the result is 11 characters (4 + 3 + 4). length must lie
     * between 0 and the text length, or substring throws StringIndexOutOfBoundsException.
     */
    public static String shortPublicKey(PublicKey key, int length) {
        String base58 = key.toBase58();
        return base58.substring(0, length) + "..." + base58.substring(base58.length() - length);
    }

    /**
     * Each executes lambda returns 1 on success and 0 when it stops early, and Brigadier uses that
     * as the command result. sendPacket is called at most once per run, and its Void result is
     * ignored.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, Function<Tuple<ServerPlayer, CraftWalletPacket>, Void> sendPacket) {
        dispatcher.register(Commands.literal("wallet")
            .executes(context -> {
                // getPlayerOrException throws a CommandSyntaxException when the source is not a
                // player, such as the console, so the bare form only works when a player runs it.
                PlayerDataManager.PlayerSessionData sessionData = PlayerDataManager.get(context.getSource().getPlayerOrException());
                if (sessionData.getWallet() != null) {
                    // The full base58 address is both the shown text and the clipboard value, so a
                    // click copies the whole key rather than a shortened form.
                    Component walletAddressComponent = Component.literal(sessionData.getWallet().toBase58()).setStyle(
                        Style.EMPTY.withClickEvent(new ClickEvent.CopyToClipboard(sessionData.getWallet().toBase58()))
                            .withColor(ChatFormatting.AQUA));
                    // false keeps this feedback out of the broadcast to other operators.
                    context.getSource().sendSuccess(() -> Component.literal("Wallet: [").append(walletAddressComponent).append("]"), false);
                    return 1;
                }

                // Without a wallet the command ends with 0 and sends no failure message at all.
                return 0;
            })
            .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> {
                    // Same output as the bare form, but for the named player's session data. The
                    // caller needs no wallet of its own.
                    PlayerDataManager.PlayerSessionData sessionData = PlayerDataManager.get(EntityArgument.getPlayer(context, "player"));
                    if (sessionData.getWallet() != null) {
                        Component walletAddressComponent = Component.literal(sessionData.getWallet().toBase58()).setStyle(
                            Style.EMPTY.withClickEvent(new ClickEvent.CopyToClipboard(sessionData.getWallet().toBase58()))
                                .withColor(ChatFormatting.AQUA));
                        context.getSource().sendSuccess(() -> Component.literal("Wallet: [").append(walletAddressComponent).append("]"), false);
                        return 1;
                    }

                    return 0;
                })
            )
        );

        dispatcher.register(Commands.literal("transaction")
            // Only operators (and the console) may ask a player to sign a transfer out of their wallet.
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("from", EntityArgument.player())
                .then(Commands.argument("to", EntityArgument.player())
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg())
                        .executes(context -> {
                            // from is the player who must sign and who receives the request; to
                            // only contributes a destination wallet.
                            ServerPlayer from = EntityArgument.getPlayer(context, "from");
                            ServerPlayer to = EntityArgument.getPlayer(context, "to");
                            // The amount is converted here with SOL's decimal count, before either
                            // wallet is checked. The mint branch converts only after its checks,
                            // using the mint's own decimals.
                            long amount = CraftNumbers.toUnsignedLongTruncate(DoubleArgumentType.getDouble(context, "amount"), Token.SOL.getDecimals());
                            PlayerDataManager.PlayerSessionData fromSessionData = PlayerDataManager.get(from);
                            // Both players must have a wallet. The first one missing is reported,
                            // and the command ends with 0.
                            if (fromSessionData.getWallet() == null) {
                                context.getSource().sendFailure(Component.literal("The 'from' player does not have a wallet."));
                                return 0;
                            }
                            PublicKey fromWallet = fromSessionData.getWallet();
                            PlayerDataManager.PlayerSessionData toSessionData = PlayerDataManager.get(to);
                            if (toSessionData.getWallet() == null) {
                                context.getSource().sendFailure(Component.literal("The 'to' player does not have a wallet."));
                                return 0;
                            }
                            PublicKey toWallet = toSessionData.getWallet();
                            // An empty Optional means no transaction could be built, and no reason
                            // is passed on to the command source.
                            Optional<Transaction> tx =
                                TransactionAPI.requestTransferToken(fromWallet, toWallet, Token.SOL, amount);
                            if (tx.isEmpty()) {
                                context.getSource().sendFailure(Component.literal("Failed to create transaction."));
                                return 0;
                            }
                            // Only from receives the packet. The success message below confirms
                            // only that it was handed to sendPacket, not that anyone signed.
                            sendPacket.apply(new Tuple<>(from, new RequestSignS2CPacket(tx.get().serialized())));
                            context.getSource().sendSuccess(() -> Component.literal("Successfully sent transaction to be approved."), false);
                            return 1;
                        })
                        .then(Commands.argument("mint", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // These three keys are offered as completions no matter what has
                                // been typed so far.
                                Stream.of("4VBgpALNTJDe2fFi45y5oAN41F7r2hDxbzp4rJfrpump",
                                          "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v",
                                          "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB")
                                    .forEach(builder::suggest);
                                // The part typed so far must be base58; only a whole word is read as a key.
                                try {
                                    Base58.decode(builder.getRemaining());
                                } catch (Exception ignored) {
                                    // Throwing here makes the whole suggestion request fail
                                    // instead of returning the list built above.
                                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
                                }
                                return builder.buildFuture();
                            }).executes(context -> {
                                ServerPlayer from = EntityArgument.getPlayer(context, "from");
                                ServerPlayer to = EntityArgument.getPlayer(context, "to");
                                // The typed word is parsed as a base58 public key and turned into
                                // a Mint. Both this and the Token-2022 lookup happen before the
                                // wallet checks.
                                Mint mint = Token.toMint(PublicKey.fromBase58Encoded(StringArgumentType.getString(context, "mint")));
                                // mint data longer than the 82-byte base mint layout is treated as Token-2022
                                boolean isToken2022 = TransactionAPI.isToken2022(mint);
                                PlayerDataManager.PlayerSessionData fromSessionData = PlayerDataManager.get(from);
                                if (fromSessionData.getWallet() == null) {
                                    context.getSource().sendFailure(Component.literal("The 'from' player does not have a wallet."));
                                    return 0;
                                }
                                PublicKey fromWallet = fromSessionData.getWallet();
                                PlayerDataManager.PlayerSessionData toSessionData = PlayerDataManager.get(to);
                                if (toSessionData.getWallet() == null) {
                                    context.getSource().sendFailure(Component.literal("The 'to' player does not have a wallet."));
                                    return 0;
                                }
                                PublicKey toWallet = toSessionData.getWallet();
                                // Unlike the SOL branch, the conversion uses this mint's decimal
                                // count.
                                long amount = CraftNumbers.toUnsignedLongTruncate(DoubleArgumentType.getDouble(context, "amount"), mint.decimals());
                                Optional<Transaction> tx =
                                    TransactionAPI.requestTransferToken(fromWallet, toWallet, mint, isToken2022, amount);
                                if (tx.isEmpty()) {
                                    context.getSource().sendFailure(Component.literal("Failed to create transaction."));
                                    return 0;
                                }
                                sendPacket.apply(new Tuple<>(from, new RequestSignS2CPacket(tx.get().serialized())));
                                context.getSource().sendSuccess(() -> Component.literal("Successfully sent transaction to be approved."), false);
                                return 1;
                            })
                        )
                    )
                )
            )
        );
    }

}
