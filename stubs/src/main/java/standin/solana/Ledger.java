// Stand-in Solana ledger: accounts in memory, seeded from a file, changed only by the few instructions it executes.
package standin.solana;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.SolanaAccounts;
import software.sava.core.accounts.meta.AccountMeta;
import software.sava.core.accounts.token.extensions.ExtensionType;
import software.sava.core.accounts.token.extensions.TokenMetadata;
import software.sava.core.tx.Instruction;

final class Ledger {

  static final PublicKey SYSTEM = SolanaAccounts.MAIN_NET.systemProgram();
  static final PublicKey TOKEN = SolanaAccounts.MAIN_NET.tokenProgram();
  static final PublicKey TOKEN22 = SolanaAccounts.MAIN_NET.token2022Program();
  static final PublicKey ATA = SolanaAccounts.MAIN_NET.associatedTokenAccountProgram();
  static final PublicKey METAPLEX = PublicKey.fromBase58Encoded("metaqbxxUerdq28cj1RbAWkYQm3ybzjb6a8bt518x1s");
  static final int TOKEN_ACCOUNT_SIZE = 165, MINT_SIZE = 82, METAPLEX_SIZE = 679;

  record Account(long lamports, PublicKey owner, byte[] data) {}

  /** An instruction that failed: index in the transaction and Solana's InstructionError detail (a name or {"Custom": n}). */
  static final class Failure extends RuntimeException {
    final int index;
    final Object err;
    final List<String> logs;

    Failure(int index, Object err, List<String> logs) {
      super("Error processing Instruction " + index + ": " + describe(err));
      this.index = index;
      this.err = err;
      this.logs = logs;
    }
  }

  static String describe(Object err) {
    return err instanceof Map<?, ?> m ? "custom program error: 0x" + Integer.toHexString((Integer) m.get("Custom")) : String.valueOf(err);
  }

  final TreeMap<PublicKey, Account> accounts;

  private Ledger(TreeMap<PublicKey, Account> accounts) {
    this.accounts = accounts;
  }

  Ledger copy() {
    return new Ledger(new TreeMap<>(accounts));
  }

  static long rent(int dataLength) {
    return (128L + dataLength) * 6960L;
  }

  static PublicKey ata(PublicKey owner, PublicKey tokenProgram, PublicKey mint) {
    return PublicKey.findProgramAddress(List.of(owner.toByteArray(), tokenProgram.toByteArray(), mint.toByteArray()), ATA).publicKey();
  }

  static PublicKey metaplexMetadata(PublicKey mint) {
    return PublicKey.findProgramAddress(List.of("metadata".getBytes(StandardCharsets.US_ASCII), METAPLEX.toByteArray(), mint.toByteArray()), METAPLEX).publicKey();
  }

  static ByteBuffer le(byte[] data) {
    return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
  }

  static boolean isTokenProgram(PublicKey key) {
    return TOKEN.equals(key) || TOKEN22.equals(key);
  }

  /** A token account is a 165-byte record, or a longer Token-2022 one whose account type byte says Account (2). */
  static boolean isTokenAccount(Account a) {
    return a != null && isTokenProgram(a.owner()) && (a.data().length == TOKEN_ACCOUNT_SIZE || a.data().length > TOKEN_ACCOUNT_SIZE && a.data()[TOKEN_ACCOUNT_SIZE] == 2);
  }

  static boolean isMint(Account a) {
    return a != null && isTokenProgram(a.owner()) && (a.data().length == MINT_SIZE || a.data().length > TOKEN_ACCOUNT_SIZE && a.data()[TOKEN_ACCOUNT_SIZE] == 1);
  }

  static byte[] tokenAccountData(PublicKey mint, PublicKey owner, long amount) {
    byte[] d = new byte[TOKEN_ACCOUNT_SIZE];
    mint.write(d, 0);
    owner.write(d, 32);
    le(d).putLong(64, amount);
    d[108] = 1; // state: initialized
    return d;
  }

  /**
   * Reads the seed file's lines (format in {@link SolanaRpcStandIn}): plain SOL accounts, mints with their metadata,
   * and associated token accounts; a mint's supply is the sum of its token lines unless given.
   */
  static Ledger seed(List<String> lines) {
    var ledger = new Ledger(new TreeMap<>());
    var mints = new LinkedHashMap<PublicKey, String[]>();
    var tokens = new ArrayList<String[]>();
    for (String line : lines) {
      String[] f = line.replaceFirst("#.*", "").trim().split("\\s+");
      switch (f[0]) {
        case "" -> {}
        case "sol" -> ledger.accounts.put(PublicKey.fromBase58Encoded(f[1]), new Account(Long.parseLong(f[2]), SYSTEM, new byte[0]));
        case "mint" -> {
          if (f.length < 6 || !f[3].equals("spl") && !f[3].equals("token2022")) throw new IllegalArgumentException("bad mint line: " + line);
          mints.put(PublicKey.fromBase58Encoded(f[1]), f);
        }
        case "token" -> tokens.add(f);
        default -> throw new IllegalArgumentException("bad seed line: " + line);
      }
    }
    var supply = new HashMap<PublicKey, Long>();
    for (String[] f : tokens) {
      PublicKey owner = PublicKey.fromBase58Encoded(f[1]), mint = PublicKey.fromBase58Encoded(f[2]);
      String[] m = mints.get(mint);
      if (m == null) throw new IllegalArgumentException("token line names an undeclared mint: " + String.join(" ", f));
      PublicKey program = m[3].equals("spl") ? TOKEN : TOKEN22, address = ata(owner, program, mint);
      long amount = Long.parseLong(f[3]) + ledger.tokenAmount(address);
      ledger.accounts.put(address, new Account(rent(TOKEN_ACCOUNT_SIZE), program, tokenAccountData(mint, owner, amount)));
      supply.merge(mint, Long.parseLong(f[3]), Long::sum);
    }
    mints.forEach((mint, f) -> {
      long total = f.length > 6 ? Long.parseLong(f[6]) : supply.getOrDefault(mint, 0L);
      ledger.putMint(mint, Integer.parseInt(f[2]), f[3].equals("token2022"), f[4], f[5], total);
    });
    return ledger;
  }

  private void putMint(PublicKey mint, int decimals, boolean token2022, String name, String symbol, long supply) {
    byte[] data;
    if (token2022) {
      var metadata = new TokenMetadata(SYSTEM, mint, name, symbol, "", Map.of());
      data = new byte[TOKEN_ACCOUNT_SIZE + 1 + 4 + metadata.l()];
      data[TOKEN_ACCOUNT_SIZE] = 1; // account type: Mint
      le(data).putShort(TOKEN_ACCOUNT_SIZE + 1, (short) ExtensionType.TokenMetadata.ordinal()).putShort(TOKEN_ACCOUNT_SIZE + 3, (short) metadata.l());
      metadata.write(data, TOKEN_ACCOUNT_SIZE + 5);
    } else {
      data = new byte[MINT_SIZE];
      if (!name.equals("-")) { // "-": no metadata account
        byte[] meta = new byte[METAPLEX_SIZE];
        meta[0] = 4; // key: MetadataV1; update authority left zero
        mint.write(meta, 33);
        borshString(meta, borshString(meta, borshString(meta, 65, name), symbol), "");
        accounts.put(metaplexMetadata(mint), new Account(rent(METAPLEX_SIZE), METAPLEX, meta));
      }
    }
    le(data).putLong(36, supply).put(44, (byte) decimals).put(45, (byte) 1); // no mint or freeze authority
    accounts.put(mint, new Account(rent(data.length), token2022 ? TOKEN22 : TOKEN, data));
  }

  private static int borshString(byte[] d, int offset, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    le(d).putInt(offset, b.length);
    System.arraycopy(b, 0, d, offset + 4, b.length);
    return offset + 4 + b.length;
  }

  long lamports(PublicKey key) {
    Account a = accounts.get(key);
    return a == null ? 0 : a.lamports();
  }

  long tokenAmount(PublicKey tokenAccount) {
    Account a = accounts.get(tokenAccount);
    return isTokenAccount(a) ? le(a.data()).getLong(64) : 0;
  }

  /** Stores an account; an empty system account with no lamports no longer exists, as on Solana. */
  private void put(PublicKey key, Account a) {
    if (a.lamports() == 0 && a.owner().equals(SYSTEM) && a.data().length == 0) accounts.remove(key);
    else accounts.put(key, a);
  }

  private Account systemAccount(PublicKey key) {
    return accounts.getOrDefault(key, new Account(0, SYSTEM, new byte[0]));
  }

  private void addLamports(PublicKey key, long delta) {
    Account a = systemAccount(key);
    put(key, new Account(Math.addExact(a.lamports(), delta), a.owner(), a.data()));
  }

  private void addTokens(PublicKey key, long delta) {
    Account a = accounts.get(key);
    byte[] d = a.data().clone();
    le(d).putLong(64, Math.addExact(le(d).getLong(64), delta));
    put(key, new Account(a.lamports(), a.owner(), d));
  }

  /** Executes the instructions in order and returns the program logs; a Failure may leave this ledger half-changed, so run it on a copy. */
  List<String> execute(Instruction[] instructions) {
    var logs = new ArrayList<String>();
    for (int i = 0; i < instructions.length; i++) {
      Instruction ix = instructions[i];
      PublicKey program = ix.programId().publicKey();
      byte[] d = ix.copyData();
      List<AccountMeta> a = ix.accounts();
      // The logs hold only invoke, success and failed lines, without the program log and compute
      // unit lines that Solana adds.
      logs.add("Program " + program + " invoke [1]");
      try {
        // Only System transfer, associated-token CreateIdempotent and Token TransferChecked are
        // recognised here. Any other instruction fails with InvalidInstructionData, including a
        // compute budget one that Solana would run. No transaction fee is charged, unlike on
        // Solana.
        if (program.equals(SYSTEM) && d.length == 12 && le(d).getInt(0) == 2) systemTransfer(a, le(d).getLong(4));
        else if (program.equals(ATA) && d.length == 1 && d[0] == 1) createIdempotent(a);
        else if (isTokenProgram(program) && d.length == 10 && d[0] == 12) transferChecked(program, a, le(d).getLong(1), d[9] & 0xff);
        else throw new Failure(i, "InvalidInstructionData", logs);
      } catch (Failure f) {
        logs.add("Program " + program + " failed: " + describe(f.err));
        throw new Failure(i, f.err, logs);
      } catch (IndexOutOfBoundsException e) {
        logs.add("Program " + program + " failed: NotEnoughAccountKeys");
        throw new Failure(i, "NotEnoughAccountKeys", logs);
      }
      logs.add("Program " + program + " success");
    }
    return logs;
  }

  private static void require(boolean ok, Object err) {
    if (!ok) throw new Failure(-1, err, List.of());
  }

  private static Map<String, Integer> custom(int code) {
    return Map.of("Custom", code);
  }

  private void systemTransfer(List<AccountMeta> a, long lamports) {
    AccountMeta from = a.get(0), to = a.get(1);
    require(from.signer(), "MissingRequiredSignature");
    require(from.write() && to.write(), "ReadonlyLamportChange");
    Account source = systemAccount(from.publicKey());
    require(source.owner().equals(SYSTEM) && source.data().length == 0, "InvalidArgument");
    require(lamports >= 0 && source.lamports() >= lamports, custom(1)); // SystemError::ResultWithNegativeLamports
    // Unlike Solana, no rent check follows, so a transfer may leave an account below its
    // rent-exempt minimum and still succeed.
    addLamports(from.publicKey(), -lamports);
    addLamports(to.publicKey(), lamports);
  }

  private void createIdempotent(List<AccountMeta> a) {
    AccountMeta payer = a.get(0), address = a.get(1);
    // The account at index 4, the system program on Solana, is never read or checked here.
    PublicKey owner = a.get(2).publicKey(), mint = a.get(3).publicKey(), program = a.get(5).publicKey();
    require(isTokenProgram(program), "IncorrectProgramId");
    require(ata(owner, program, mint).equals(address.publicKey()), "InvalidSeeds");
    Account existing = accounts.get(address.publicKey());
    if (existing != null) {
      require(isTokenAccount(existing) && existing.owner().equals(program), "IllegalOwner");
      return;
    }
    require(isMint(accounts.get(mint)) && accounts.get(mint).owner().equals(program), "IncorrectProgramId");
    require(payer.signer(), "MissingRequiredSignature");
    require(payer.write() && address.write(), "ReadonlyLamportChange");
    require(systemAccount(payer.publicKey()).lamports() >= rent(TOKEN_ACCOUNT_SIZE), custom(1));
    addLamports(payer.publicKey(), -rent(TOKEN_ACCOUNT_SIZE));
    accounts.put(address.publicKey(), new Account(rent(TOKEN_ACCOUNT_SIZE), program, tokenAccountData(mint, owner, 0)));
  }

  private void transferChecked(PublicKey program, List<AccountMeta> a, long amount, int decimals) {
    AccountMeta source = a.get(0), destination = a.get(2), authority = a.get(3);
    PublicKey mint = a.get(1).publicKey();
    Account src = accounts.get(source.publicKey()), dst = accounts.get(destination.publicKey()), mintAccount = accounts.get(mint);
    // Unlike the token programs, the account state is not checked, so a frozen account still
    // transfers. Only the owner stored at offset 32 may sign, never a delegate, and Token-2022
    // extensions such as transfer fees are not applied.
    require(isTokenAccount(src) && isTokenAccount(dst) && isMint(mintAccount), "InvalidAccountData");
    require(src.owner().equals(program) && dst.owner().equals(program) && mintAccount.owner().equals(program), "IncorrectProgramId");
    require(PublicKey.readPubKey(src.data(), 0).equals(mint) && PublicKey.readPubKey(dst.data(), 0).equals(mint), custom(3)); // MintMismatch
    require(PublicKey.readPubKey(src.data(), 32).equals(authority.publicKey()), custom(4)); // OwnerMismatch
    require(authority.signer(), "MissingRequiredSignature");
    require((mintAccount.data()[44] & 0xff) == decimals, custom(18)); // MintDecimalsMismatch
    require(amount >= 0 && le(src.data()).getLong(64) >= amount, custom(1)); // InsufficientFunds
    require(source.write() && destination.write(), "ReadonlyDataModified");
    addTokens(source.publicKey(), -amount);
    addTokens(destination.publicKey(), amount);
  }
}
