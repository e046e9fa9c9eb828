/*
 * Extends a token description with the holder's token account address and the balance held there,
 * counted in the mint's smallest units.
 */
package dev.sellario.craftwallet.object.token;

import software.sava.core.accounts.PublicKey;

public class OwnedToken extends Token {

    private final PublicKey tokenAccountAddress;
    private final long amount;

    public OwnedToken(PublicKey contractAddress, PublicKey tokenAccountAddress, String name, String symbol, long amount) {
        // This constructor always sets 6 decimals, so a mint with a different precision needs the
        // other constructor.
        super(contractAddress, name, symbol, 6);
        this.tokenAccountAddress = tokenAccountAddress;
        this.amount = amount;
    }

    public OwnedToken(PublicKey contractAddress, PublicKey tokenAccountAddress, String name, String symbol, int decimals, long amount) {
        super(contractAddress, name, symbol, decimals);
        this.tokenAccountAddress = tokenAccountAddress;
        this.amount = amount;
    }

    public PublicKey getTokenAccountAddress() {
        return tokenAccountAddress;
    }
    public long getAmount() {
        return amount;
    }
}
