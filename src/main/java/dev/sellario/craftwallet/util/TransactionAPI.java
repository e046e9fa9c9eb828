package dev.sellario.craftwallet.util;

import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.config.CraftWalletConfig;
import dev.sellario.craftwallet.object.token.OwnedToken;
import dev.sellario.craftwallet.object.token.Token;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Optional;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.Signer;
import software.sava.core.accounts.SolanaAccounts;
import software.sava.core.accounts.meta.AccountMeta;
import software.sava.core.accounts.token.Mint;
import software.sava.core.tx.Instruction;
import software.sava.core.tx.Transaction;
import software.sava.rpc.json.http.request.Commitment;
import software.sava.solana.programs.clients.NativeProgramClient;

/**
 * Builds SOL and SPL token transfers with a recent blockhash from the configured RPC, and signs
 * and sends them.
 */
public class TransactionAPI {

    public static final NativeProgramClient nativeProgramClient = NativeProgramClient.createClient();

    private static final SolanaAccounts ACCOUNTS = SolanaAccounts.MAIN_NET;

    /**
     * An unsigned transfer paid by {@code from}: SOL moves as lamports through the System program,
     * any other token through its mint. Empty when it cannot be built.
     */
    public static Optional<Transaction> requestTransferToken(PublicKey from, PublicKey to, Token token, long amount) {
        try {
            if (!token.getContractAddress().equals(Token.SOL.getContractAddress())) {
                Mint mint = Token.toMint(token.getContractAddress());
                return requestTransferToken(from, to, mint, isToken2022(mint), amount);
            }
            // System Transfer: u32 instruction index 2, then the u64 lamports.
            byte[] data = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putLong(amount).array();
            return withRecentBlockHash(from, List.of(Instruction.createInstruction(ACCOUNTS.invokedSystemProgram(),
                List.of(AccountMeta.createWritableSigner(from), AccountMeta.createWrite(to)), data)));
        } catch (Exception e) {
            CraftWallet.LOGGER.error("Failed to build a transfer", e);
            return Optional.empty();
        }
    }

    /**
     * An unsigned TransferChecked between the associated token accounts of {@code from} and
     * {@code to}, preceded by an idempotent creation of the receiver's account. Empty when it cannot
     * be built.
     */
    public static Optional<Transaction> requestTransferToken(PublicKey from, PublicKey to, Mint mint, boolean isToken2022, long amount) {
        try {
            PublicKey tokenProgram = isToken2022 ? ACCOUNTS.token2022Program() : ACCOUNTS.tokenProgram();
            PublicKey source = associatedTokenAccount(from, tokenProgram, mint.address());
            PublicKey destination = associatedTokenAccount(to, tokenProgram, mint.address());
            // Associated Token Account CreateIdempotent: a no-op when the account already exists.
            Instruction create = Instruction.createInstruction(ACCOUNTS.invokedAssociatedTokenAccountProgram(), List.of(
                AccountMeta.createWritableSigner(from), AccountMeta.createWrite(destination), AccountMeta.createRead(to),
                AccountMeta.createRead(mint.address()), ACCOUNTS.readSystemProgram(), AccountMeta.createRead(tokenProgram)), new byte[]{1});
            // TransferChecked: instruction 12, the u64 amount, then the mint's decimals.
            byte[] data = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).put((byte) 12).putLong(amount).put((byte) mint.decimals()).array();
            Instruction transfer = Instruction.createInstruction(AccountMeta.createInvoked(tokenProgram), List.of(
                AccountMeta.createWrite(source), AccountMeta.createRead(mint.address()), AccountMeta.createWrite(destination),
                AccountMeta.createReadOnlySigner(from)), data);
            return withRecentBlockHash(from, List.of(create, transfer));
        } catch (Exception e) {
            CraftWallet.LOGGER.error("Failed to build a token transfer", e);
            return Optional.empty();
        }
    }

    /**
     * Signs the transfer of the owned token with {@code from} and sends it through the configured
     * RPC; true once the RPC accepted it.
     */
    public static boolean transferToken(Signer from, PublicKey to, OwnedToken token, long amount) {
        try {
            Transaction tx = requestTransferToken(from.publicKey(), to, token, amount).orElseThrow();
            tx.sign(from);
            CraftWalletConfig.getConfig().getSolanaRPC().sendTransaction(Commitment.CONFIRMED, tx.base64EncodeToString()).join();
            return true;
        } catch (Exception e) {
            CraftWallet.LOGGER.error("Failed to send a transfer", e);
            return false;
        }
    }

    /**
     * Mint data longer than the 82-byte base mint layout is Token-2022's (its extensions follow).
     */
    public static boolean isToken2022(Mint mint) {
        return CraftWalletConfig.getConfig().getSolanaRPC().getAccountInfo(Commitment.CONFIRMED, mint.address()).join().data().length > Mint.BYTES;
    }

    private static Optional<Transaction> withRecentBlockHash(PublicKey feePayer, List<Instruction> instructions) {
        Transaction tx = Transaction.createTx(AccountMeta.createFeePayer(feePayer), instructions);
        tx.setRecentBlockHash(CraftWalletConfig.getConfig().getSolanaRPC().getLatestBlockHash().join().blockHash());
        return Optional.of(tx);
    }

    private static PublicKey associatedTokenAccount(PublicKey owner, PublicKey tokenProgram, PublicKey mint) {
        return PublicKey.findProgramAddress(List.of(owner.toByteArray(), tokenProgram.toByteArray(), mint.toByteArray()),
            ACCOUNTS.associatedTokenAccountProgram()).publicKey();
    }
}
