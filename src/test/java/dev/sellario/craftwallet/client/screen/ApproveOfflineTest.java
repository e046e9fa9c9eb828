/*
 * Points the config at a closed local port once for the whole class. It then checks two things: a
 * token account whose balance can't be fetched fails BalanceChange.of with a CompletionException,
 * and the approve screen built for a small system-program transaction keeps its Approve button
 * inactive.
 */
package dev.sellario.craftwallet.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.sellario.craftwallet.object.token.BalanceChange;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.SolanaAccounts;
import software.sava.core.accounts.meta.AccountMeta;
import software.sava.core.tx.Instruction;
import software.sava.core.tx.Transaction;
import software.sava.rpc.json.http.response.AccountInfo;

/**
 * The approve screen and its balance lookups when the Solana RPC can't be reached (the config points at a closed port).
 */
class ApproveOfflineTest {
	private static final PublicKey WALLET = PublicKey.fromBase58Encoded("4nFZgXtZAEwbfA56LRVRdsDGNeW3U55gr5hL9c5E5de5");
	private static final PublicKey BOB = PublicKey.fromBase58Encoded("4nFZgXRNj4Rqn2pLixMfNrRkV2mS9BhtZZ9ukbPN5de5");

	@TempDir
	static Path dir;

	@BeforeAll
	static void unreachableRpc() throws Exception {
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/craftwallet.toml"), "solanaRPC = \"http://127.0.0.1:1\"\n");
		FMLLoader.setCurrent(new FMLLoader(dir));
	}

	@Test
	void aTokenAccountWhoseBalanceCantBeFetchedFailsTheLookup() {
		// The account is owned by the token program and has 165 zero bytes of data, so its balance
		// has to come from the unreachable RPC.
		var tokenAccount = new AccountInfo<>(BOB, null, false, 2_039_280, SolanaAccounts.MAIN_NET.tokenProgram(), BigInteger.ZERO, 165, new byte[165]);
		assertThrows(CompletionException.class, () -> BalanceChange.of(tokenAccount));
	}

	@Test
	void approveIsInactiveWhenTheChangesCantBeSimulated() {
		Transaction tx = Transaction.createTx(AccountMeta.createFeePayer(WALLET), List.of(Instruction.createInstruction(
			SolanaAccounts.MAIN_NET.invokedSystemProgram(), List.of(AccountMeta.createWritableSigner(WALLET), AccountMeta.createWrite(BOB)), new byte[12])));
		// Any base58 key serves as a blockhash here, because the transaction only has to
		// serialize.
		tx.setRecentBlockHash(BOB.toBase58());
		Minecraft minecraft = new Minecraft();
		// The callback given for outgoing packets does nothing and returns null.
		minecraft.setScreen(new ApproveScreen(tx.serialized(), packet -> null));
		// Finds the button by its label among the screen's widgets; orElseThrow fails the test if
		// there is none.
		Button approve = minecraft.screen.children().stream().filter(child -> child instanceof Button button
			&& button.getMessage().getString().equals("Approve")).map(Button.class::cast).findFirst().orElseThrow();
		assertFalse(approve.active);
	}
}
