// Stand-in for sava solana-programs' NativeProgramAccountClient: only transaction building.
package software.sava.solana.programs.clients;

import java.util.List;

import software.sava.core.tx.Instruction;
import software.sava.core.tx.Transaction;

public interface NativeProgramAccountClient {

    Transaction createTransaction(List<Instruction> instructions);
}
