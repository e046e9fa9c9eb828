/*
 * Describes a mint by address, name, symbol, decimal count and a Token-2022 flag, all fixed at
 * construction. The static toMint works differently: it loads on-chain mint data through the
 * configured RPC client.
 */
package dev.sellario.craftwallet.object.token;

import dev.sellario.craftwallet.config.CraftWalletConfig;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.token.Mint;
import software.sava.rpc.json.http.request.Commitment;
import software.sava.rpc.json.http.response.AccountInfo;

public class Token {

    /* The Wrapped SOL mint, used to represent the SOL token. */
    public static final Token SOL = new Token(PublicKey.fromBase58Encoded("So11111111111111111111111111111111111111112"), "Solana", "SOL", 9);

    private final PublicKey contractAddress;
    private final String name;
    private final String symbol;
    /**
     * Number of base-10 digits between raw amounts and display amounts; SOL uses 9, so 1 SOL is
     * 1,000,000,000 raw units.
     */
    private final int decimals;
    private final boolean token2022;

    /**
     * Treats the mint as a classic token program mint, with token2022 set to false.
     */
    public Token(PublicKey contractAddress, String name, String symbol, int decimals) {
        this(contractAddress, name, symbol, decimals, false);
    }

    public Token(PublicKey contractAddress, String name, String symbol, int decimals, boolean token2022) {
        this.contractAddress = contractAddress;
        this.name = name;
        this.symbol = symbol;
        this.decimals = decimals;
        this.token2022 = token2022;
    }

    public static Mint toMint(PublicKey CA) {
        // join() blocks the calling thread until the RPC answers, and it throws
        // CompletionException if the request fails.
        AccountInfo<byte[]> accountInfo = CraftWalletConfig.getConfig().getSolanaRPC().getAccountInfo(Commitment.CONFIRMED, CA).join();
        return Mint.read(CA, accountInfo.data());
    }

    public PublicKey getContractAddress() {
        return contractAddress;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getDecimals() {
        return decimals;
    }

    public boolean isToken2022() {
        return token2022;
    }
}
