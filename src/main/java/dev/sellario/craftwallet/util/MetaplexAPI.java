/*
 * Looks up token names and symbols for mints from their Metaplex metadata accounts. Each metadata
 * address is a program-derived address built from the seeds "metadata", the Metaplex program id
 * and the mint. The accounts are fetched asynchronously, and the name and symbol are read as Borsh
 * strings at fixed offsets. The batch method returns one entry per input mint, in input order. It
 * puts null where an account is absent or fails the owner and size checks.
 */
package dev.sellario.craftwallet.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import software.sava.core.accounts.PublicKey;
import software.sava.core.borsh.Borsh;
import software.sava.rpc.json.http.client.SolanaRpcClient;
import software.sava.rpc.json.http.request.Commitment;

public class MetaplexAPI {

    public static final PublicKey METAPLEX_PROGRAM_ID = PublicKey.fromBase58Encoded("metaqbxxUerdq28cj1RbAWkYQm3ybzjb6a8bt518x1s");

    private static final byte[] metadataPrefix = "metadata".getBytes(StandardCharsets.UTF_8);

    private final SolanaRpcClient rpcClient;

    public MetaplexAPI(SolanaRpcClient rpcClient) {
        this.rpcClient = rpcClient;
    }

    public CompletableFuture<List<Metadata>> getMetadataForMints(List<PublicKey> mintAddresses) {
        var metadataAccountAddresses = mintAddresses.stream()
                .map(mintAddress ->
                        PublicKey.findProgramAddress(List.of(metadataPrefix, METAPLEX_PROGRAM_ID.toByteArray(), mintAddress.toByteArray()), METAPLEX_PROGRAM_ID).publicKey()
                ).toList();

        // Accounts are fetched in batches of at most 99 per RPC call.
        List<CompletableFuture<List<Metadata>>> batchFutures = new ArrayList<>();
        // With 250 addresses this makes three batches: [0,99), [99,198) and [198,250). An empty
        // list makes no batches.
        for (int i = 0; i < metadataAccountAddresses.size(); i += 99) {
            var end = Math.min(i + 99, metadataAccountAddresses.size());
            var batch = metadataAccountAddresses.subList(i, end);
            CompletableFuture<List<Metadata>> batchFuture = rpcClient.getAccounts(Commitment.FINALIZED, batch).thenApply(accountInfos -> {
                var metas = new ArrayList<Metadata>(batch.size());
                // Results are paired with batch addresses by position, so the output order matches
                // the input.
                for (var j = 0; j < batch.size(); j++) {
                    var accountInfo = accountInfos.get(j);
                    // Null is added as a placeholder instead of skipping the entry, so later
                    // positions never shift.
                    if (accountInfo == null || !accountInfo.owner().equals(METAPLEX_PROGRAM_ID) || (accountInfo.space() != 607 && accountInfo.space() != 679)) {
                        metas.add(null);
                    } else {
                        metas.add(decodeMetadata(accountInfo.data()));
                    }
                }
                return metas;
            });
            batchFutures.add(batchFuture);
        }

        // Starting from an empty list means no mints give an empty result. Each thenCombine
        // appends one batch after the previous ones, and the combined future fails if any batch
        // fails.
        CompletableFuture<List<Metadata>> combined = CompletableFuture.completedFuture(new ArrayList<>());
        for (var bf : batchFutures) {
            combined = combined.thenCombine(bf, (acc, res) -> {
                acc.addAll(res);
                return acc;
            });
        }
        return combined;
    }

    public CompletableFuture<Metadata> getMetadataFromMint(PublicKey mintAddress) {
        var metadataAccountAddress = PublicKey.findProgramAddress(List.of(metadataPrefix, METAPLEX_PROGRAM_ID.toByteArray(), mintAddress.toByteArray()), METAPLEX_PROGRAM_ID).publicKey();
        return getMetadata(metadataAccountAddress);
    }

    public CompletableFuture<Metadata> getMetadata(PublicKey accountAddress) {
        // An absent account (no account info, or one without data) gives null, as in the batch
        // path. Unlike the batch path, there is no owner or size check before decoding.
        return rpcClient.getAccountInfo(Commitment.FINALIZED, accountAddress)
                .thenApply(accountInfo -> accountInfo == null || accountInfo.data() == null ? null : decodeMetadata(accountInfo.data()));
    }

    private Metadata decodeMetadata(byte[] data) {
        // The symbol starts after the name's 4-byte Borsh length prefix and its bytes, which is 69
        // plus the name length; a 32-byte name puts it at 101. Trimming comes afterward because
        // this offset needs the untrimmed length.
        var name = Borsh.readString(data, 65);
        var symbol = Borsh.readString(data, 69 + name.getBytes(StandardCharsets.UTF_8).length);
        return new Metadata(name.trim(), symbol.trim());
    }

    public record Metadata(String name, String symbol) {
    }
}
