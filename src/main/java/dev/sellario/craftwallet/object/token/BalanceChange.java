package dev.sellario.craftwallet.object.token;

import dev.sellario.craftwallet.config.CraftWalletConfig;

import java.util.Optional;
import java.util.concurrent.CompletionException;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.token.TokenAccount;
import software.sava.rpc.json.http.response.AccountInfo;
import software.sava.rpc.json.http.response.JsonRpcException;

/**
 * One account's balance in base units, with the decimal count needed to display it.
 */
public record BalanceChange(PublicKey account, PublicKey owner, long balance, int decimals) {

    /**
     * Returns empty for accounts that are neither system-owned with no data nor readable token
     * accounts. For token accounts it blocks on an RPC call, and throws if that call fails.
     */
    public static Optional<BalanceChange> of(AccountInfo<byte[]> accountInfo) {

        // If the owner is the system program and the account has no data,
        // it's a native SOL change.
        if (accountInfo.owner().equals(PublicKey.fromBase58Encoded("11111111111111111111111111111111")) && accountInfo.space() == 0)
            return Optional.of(new BalanceChange(accountInfo.pubKey(), accountInfo.owner(), accountInfo.lamports(), accountInfo.decimals()));

        try {
            // Try to see if the account is an SPL Token account.
            var tokenAccount = TokenAccount.read(accountInfo.pubKey(), accountInfo.data());

            // Fetch the number of decimals for this token via an RPC call.
            var amount = CraftWalletConfig.getConfig().getSolanaRPC().getTokenAccountBalance(tokenAccount.address()).join();

            // The amount comes from the decoded account data; only the decimals come from the RPC
            // response.
            return Optional.of(new BalanceChange(tokenAccount.address(), tokenAccount.owner(), tokenAccount.amount(), amount.decimals()));
        } catch (Exception e) {
            // Not a readable SPL Token account (the node answers that with a JSON-RPC error);
            // ignore it. A balance lookup that failed otherwise, e.g. on the network, is passed on.
            if (e instanceof CompletionException && !(e.getCause() instanceof JsonRpcException)) throw e;
        }

        // If this is not a native SOL transfer and not an SPL Token account, we ignore it.
        return Optional.empty();
    }
}
