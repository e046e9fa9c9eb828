// Stand-in Solana JSON-RPC node on a loopback port, answering the few methods the mod's sava-rpc calls send.
package standin.solana;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import software.sava.core.accounts.PublicKey;
import software.sava.core.encoding.Base58;
import software.sava.core.tx.Instruction;
import software.sava.core.tx.TransactionSkeleton;
import systems.comodal.jsoniter.JsonIterator;

/**
 * A Solana JSON-RPC stand-in over HTTP on 127.0.0.1, keeping an in-memory ledger read from a seed file at start.
 *
 * <p>Seed file: one entry a line, fields split by blanks, '#' starts a comment:
 * <pre>
 * sol   ADDRESS LAMPORTS                                    a plain system account holding SOL
 * mint  ADDRESS DECIMALS spl|token2022 NAME SYMBOL [SUPPLY]  a mint; NAME and SYMBOL are single words
 * token OWNER MINT AMOUNT                                   OWNER's associated token account of MINT
 * </pre>
 * An spl mint gets a Metaplex metadata account with its name and symbol (none when NAME is -); a token2022 mint carries a TokenMetadata
 * extension. A mint's supply is the sum of its token lines unless given. Funding a wallet means adding a line for it.
 *
 * <p>Start: {@code java -cp <stubs jar and its dependencies> standin.solana.SolanaRpcStandIn SEED_FILE [PORT]}
 * (port 8899 when not given, 0 for a free one); it prints the URL to put in config/craftwallet.toml as solanaRPC.
 */
public final class SolanaRpcStandIn {

  private static final BigDecimal RENT_EPOCH_EXEMPT = new BigDecimal("18446744073709551615");

  private final HttpServer server;
  private final SecureRandom random = new SecureRandom();
  private final Set<String> blockhashes = new HashSet<>();
  private final Set<String> processed = new HashSet<>();
  private Ledger ledger;
  private long slot = 1;

  /** Thrown for a JSON-RPC error answer. */
  private static final class RpcError extends RuntimeException {
    final int code;
    final Object data;

    RpcError(int code, String message, Object data) {
      super(message);
      this.code = code;
      this.data = data;
    }
  }

  private SolanaRpcStandIn(Ledger ledger, int port) throws IOException {
    this.ledger = ledger;
    this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /** Reads the seed file and starts serving on 127.0.0.1:port (0 picks a free port). */
  public static SolanaRpcStandIn start(Path seedFile, int port) throws IOException {
    var standIn = new SolanaRpcStandIn(Ledger.seed(Files.readAllLines(seedFile)), port);
    standIn.server.start();
    return standIn;
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: SolanaRpcStandIn SEED_FILE [PORT]");
      System.exit(2);
    }
    System.out.println(start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8899).url());
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public synchronized long lamports(PublicKey account) {
    return ledger.lamports(account);
  }

  /** The amount held in owner's associated token account of mint, 0 when there is none. */
  public synchronized long tokenBalance(PublicKey owner, PublicKey mint) {
    Ledger.Account m = ledger.accounts.get(mint);
    return m == null ? 0 : ledger.tokenAmount(Ledger.ata(owner, m.owner(), mint));
  }

  private void handle(HttpExchange exchange) throws IOException {
    Object id = null, result = null;
    Map<String, Object> error = null;
    try (exchange) {
      try {
        // A batch request, a JSON array that a real node accepts, fails this Map cast and is
        // answered as an invalid-params error.
        var request = (Map<?, ?>) read(JsonIterator.parse(exchange.getRequestBody().readAllBytes()));
        id = request.get("id");
        var params = request.get("params") instanceof List<?> l ? l : List.of();
        synchronized (this) {
          result = call(String.valueOf(request.get("method")), params);
        }
      } catch (RpcError e) {
        error = obj("code", e.code, "message", e.getMessage(), "data", e.data);
      } catch (RuntimeException e) {
        error = obj("code", -32602, "message", "Invalid params: " + e, "data", null);
      }
      byte[] body = json(error == null ? obj("jsonrpc", "2.0", "result", result, "id", id) : obj("jsonrpc", "2.0", "error", error, "id", id))
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
    }
  }

  private Object call(String method, List<?> p) {
    return switch (method) {
      // The commitment and other config objects of these read methods are ignored; each answers
      // from the latest sent state.
      case "getBalance" -> context(ledger.lamports(key(p.get(0))));
      case "getAccountInfo" -> context(account(ledger, key(p.get(0))));
      case "getMultipleAccounts" -> context(((List<?>) p.get(0)).stream().map(k -> account(ledger, key(k))).toList());
      case "getTokenAccountBalance" -> {
        Ledger.Account a = ledger.accounts.get(key(p.get(0)));
        if (!Ledger.isTokenAccount(a)) throw new RpcError(-32602, "Invalid param: not a Token account", null);
        yield context(tokenAmount(Ledger.le(a.data()).getLong(64), decimals(ledger, PublicKey.readPubKey(a.data(), 0))));
      }
      case "getTokenAccountsByOwner" -> {
        // Only a programId filter is read here; the mint filter that a real node also accepts is
        // not supported.
        PublicKey owner = key(p.get(0)), program = key(config(p, 1).get("programId"));
        var found = new ArrayList<Map<String, Object>>();
        ledger.accounts.forEach((k, a) -> {
          if (Ledger.isTokenAccount(a) && a.owner().equals(program) && PublicKey.readPubKey(a.data(), 32).equals(owner))
            found.add(obj("pubkey", k.toBase58(), "account", account(ledger, k)));
        });
        yield context(found);
      }
      case "getTokenSupply" -> {
        Ledger.Account a = ledger.accounts.get(key(p.get(0)));
        if (!Ledger.isMint(a)) throw new RpcError(-32602, "Invalid param: not a Token mint", null);
        yield context(tokenAmount(Ledger.le(a.data()).getLong(36), a.data()[44] & 0xff));
      }
      case "getLatestBlockhash" -> context(newBlockhash());
      case "simulateTransaction" -> simulate(p);
      case "sendTransaction" -> send(p);
      default -> throw new RpcError(-32601, "Method not found", null);
    };
  }

  private Map<String, Object> newBlockhash() {
    byte[] hash = new byte[32];
    random.nextBytes(hash);
    String blockhash = Base58.encode(hash);
    blockhashes.add(blockhash);
    // The blockhash never expires here: lastValidBlockHeight is reported but never checked against
    // anything.
    return obj("blockhash", blockhash, "lastValidBlockHeight", slot + 150);
  }

  private static TransactionSkeleton transaction(List<?> p) {
    String encoded = (String) p.get(0);
    return TransactionSkeleton.deserializeSkeleton("base64".equals(config(p, 1).get("encoding")) ? Base64.getDecoder().decode(encoded) : Base58.decode(encoded));
  }

  private static Instruction[] instructions(TransactionSkeleton tx) {
    if (tx.lookupTableAccounts().length > 0) throw new RpcError(-32602, "Invalid params: address lookup tables are not supported", null);
    return tx.parseInstructions(tx.parseAccounts());
  }

  /** Checks every required signature against the message bytes. */
  private static void verifySignatures(TransactionSkeleton tx) {
    byte[] data = tx.data();
    PublicKey[] signers = tx.parseSignerPublicKeys();
    int count = data[0], message = 1 + 64 * count;
    boolean ok = count == signers.length;
    for (int i = 0; ok && i < count; i++)
      ok = signers[i].verifySignature(data, message, data.length - message, Arrays.copyOfRange(data, 1 + 64 * i, 65 + 64 * i));
    if (!ok) throw new RpcError(-32003, "Transaction signature verification failure", null);
  }

  private Object simulate(List<?> p) {
    TransactionSkeleton tx = transaction(p);
    Map<?, ?> config = config(p, 1);
    boolean replace = Boolean.TRUE.equals(config.get("replaceRecentBlockhash"));
    if (Boolean.TRUE.equals(config.get("sigVerify"))) {
      if (replace) throw new RpcError(-32602, "Invalid params: sigVerify may not be used with replaceRecentBlockhash", null);
      verifySignatures(tx);
    }
    Ledger after = ledger.copy();
    Object err = null;
    List<String> logs = List.of();
    if (!replace && !blockhashes.contains(tx.base58BlockHash())) err = "BlockhashNotFound";
    else try {
      logs = after.execute(instructions(tx));
    } catch (Ledger.Failure f) {
      err = obj("InstructionError", List.of(f.index, f.err));
      logs = f.logs;
    }
    Object accounts = null;
    if (config.get("accounts") instanceof Map<?, ?> wanted)
      accounts = ((List<?>) wanted.get("addresses")).stream().map(k -> account(after, key(k))).toList();
    // A real node also reports fields such as unitsConsumed, which this answer leaves out.
    return context(obj("err", err, "logs", logs, "accounts", accounts, "returnData", null,
        "replacementBlockhash", replace ? newBlockhash() : null));
  }

  /**
   * skipPreflight and every other config field are ignored. A failing transaction is always
   * rejected with a -32002 preflight error and changes nothing, where Solana could land it with
   * skipPreflight and charge its fee.
   */
  private String send(List<?> p) {
    TransactionSkeleton tx = transaction(p);
    verifySignatures(tx);
    if (!blockhashes.contains(tx.base58BlockHash()))
      throw new RpcError(-32002, "Transaction simulation failed: Blockhash not found", obj("err", "BlockhashNotFound", "logs", List.of()));
    if (processed.contains(tx.id()))
      throw new RpcError(-32002, "Transaction simulation failed: This transaction has already been processed", obj("err", "AlreadyProcessed", "logs", List.of()));
    Ledger after = ledger.copy();
    try {
      after.execute(instructions(tx));
    } catch (Ledger.Failure f) {
      throw new RpcError(-32002, "Transaction simulation failed: " + f.getMessage(),
          obj("err", obj("InstructionError", List.of(f.index, f.err)), "logs", f.logs));
    }
    ledger = after;
    processed.add(tx.id());
    // The slot advances only when a transaction lands, not with time as on Solana.
    slot++;
    return tx.id();
  }

  private Map<String, Object> context(Object value) {
    return obj("context", obj("slot", slot), "value", value);
  }

  private static Map<String, Object> tokenAmount(long amount, int decimals) {
    BigDecimal ui = BigDecimal.valueOf(amount, decimals);
    return obj("amount", Long.toString(amount), "decimals", decimals, "uiAmount", ui.doubleValue(), "uiAmountString", ui.stripTrailingZeros().toPlainString());
  }

  private static int decimals(Ledger ledger, PublicKey mint) {
    Ledger.Account m = ledger.accounts.get(mint);
    return Ledger.isMint(m) ? m.data()[44] & 0xff : 0;
  }

  /**
   * An account, or null when absent; its data always in base64, the shape sava-rpc parses (a real node answers a
   * jsonParsed request with token accounts parsed, which sava-rpc can't read).
   */
  private static Map<String, Object> account(Ledger ledger, PublicKey key) {
    Ledger.Account a = ledger.accounts.get(key);
    if (a == null) return null;
    return obj("data", List.of(Base64.getEncoder().encodeToString(a.data()), "base64"), "executable", false, "lamports", a.lamports(),
        "owner", a.owner().toBase58(), "rentEpoch", RENT_EPOCH_EXEMPT, "space", a.data().length);
  }

  private static PublicKey key(Object base58) {
    return PublicKey.fromBase58Encoded((String) base58);
  }

  private static Map<?, ?> config(List<?> params, int index) {
    return params.size() > index && params.get(index) instanceof Map<?, ?> m ? m : Map.of();
  }

  private static Map<String, Object> obj(Object... keysAndValues) {
    var m = new LinkedHashMap<String, Object>();
    for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return m;
  }

  private static Object read(JsonIterator ji) {
    return switch (ji.whatIsNext()) {
      case OBJECT -> {
        var m = new HashMap<String, Object>();
        for (String field = ji.readObject(); field != null; field = ji.readObject()) m.put(field, read(ji));
        yield m;
      }
      case ARRAY -> {
        var l = new ArrayList<>();
        while (ji.readArray()) l.add(read(ji));
        yield l;
      }
      case STRING -> ji.readString();
      case NUMBER -> ji.readBigDecimal();
      case BOOLEAN -> ji.readBoolean();
      default -> {
        ji.skip();
        yield null;
      }
    };
  }

  private static String json(Object value) {
    var b = new StringBuilder();
    json(b, value);
    return b.toString();
  }

  private static void json(StringBuilder b, Object value) {
    switch (value) {
      case null -> b.append("null");
      case String s -> {
        b.append('"');
        s.chars().forEach(c -> b.append(c == '"' || c == '\\' ? "\\" + (char) c : c < 0x20 ? String.format("\\u%04x", c) : String.valueOf((char) c)));
        b.append('"');
      }
      case Map<?, ?> m -> {
        b.append('{');
        m.forEach((k, v) -> {
          if (b.charAt(b.length() - 1) != '{') b.append(',');
          json(b, k);
          b.append(':');
          json(b, v);
        });
        b.append('}');
      }
      case List<?> l -> {
        b.append('[');
        for (int i = 0; i < l.size(); i++) {
          if (i > 0) b.append(',');
          json(b, l.get(i));
        }
        b.append(']');
      }
      case BigDecimal d -> b.append(d.toPlainString());
      default -> b.append(value);
    }
  }
}
