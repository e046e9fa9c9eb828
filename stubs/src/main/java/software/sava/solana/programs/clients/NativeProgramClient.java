// Stand-in for sava solana-programs' NativeProgramClient: only the account client factory.
package software.sava.solana.programs.clients;

import software.sava.core.accounts.meta.AccountMeta;
import software.sava.core.tx.Transaction;

public interface NativeProgramClient {

    NativeProgramAccountClient createAccountClient(AccountMeta feePayer);

    static NativeProgramClient createClient() {
        return feePayer -> instructions -> Transaction.createTx(feePayer, instructions);
    }
}
