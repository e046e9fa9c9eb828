/*
 * Shows a transaction sent for approval, the balance changes it would cause for the local wallet,
 * and buttons to deny or approve it. The constructor deserializes the bytes, simulates the
 * instructions over RPC, and reads the confirmed current state of the accounts the simulation
 * returned. init subtracts the two and keeps only changes that touch the local signer. Approve
 * signs the held transaction with the index-0 Solana signer and passes the base64 result to
 * approveAction; deny sends nothing. Every way out ends in onClose, which returns to lastScreen
 * when one was given.
 */
package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.client.security.LocalWallet;
import dev.sellario.craftwallet.config.CraftWalletConfig;
import dev.sellario.craftwallet.network.packet.ApproveSignC2SPacket;
import dev.sellario.craftwallet.object.token.BalanceChange;
import dev.sellario.craftwallet.util.CraftNumbers;
import dev.sellario.craftwallet.util.TransactionAPI;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.meta.AccountMeta;
import software.sava.core.tx.Instruction;
import software.sava.core.tx.Transaction;
import software.sava.core.tx.TransactionSkeleton;
import software.sava.rpc.json.http.request.Commitment;
import software.sava.rpc.json.http.response.TxSimulation;
import software.sava.solana.programs.clients.NativeProgramAccountClient;

public class ApproveScreen extends Screen {

    public static final Component TITLE = Component.translatable("screen.craftwallet.approve.title");

    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
    private final Transaction transaction;
    private final Function<ApproveSignC2SPacket, Void> approveAction;
    /**
     * Either set stays null when simulation or the account fetch fails. That disables Approve and
     * leaves the change list empty.
     */
    private Set<BalanceChange> preBalances;
    private Set<BalanceChange> postBalances;
    private @Nullable Screen lastScreen;
    /**
     * Set by both approve and deny. onClose uses it to tell a deliberate choice from closing by
     * other means.
     */
    private boolean didAction = false;

    public ApproveScreen(byte[] transaction, Function<ApproveSignC2SPacket, Void> approveAction) {
        super(TITLE);
        // Deserialization sits outside the try, so unreadable bytes make the constructor throw.
        // The transaction kept here is the one later signed; only a rebuilt copy is simulated.
        this.transaction = TransactionSkeleton.deserializeSkeleton(transaction).createTransaction();
        try {
            AccountMeta feePayer = this.transaction.feePayer();
            NativeProgramAccountClient accountClient = TransactionAPI.nativeProgramClient.createAccountClient(feePayer);
            // The simulation copy is built from the same instructions by an account client for the
            // fee payer.
            Transaction simulationTx = accountClient.createTransaction(this.transaction.instructions());
            // Every key used by any instruction is requested from the simulation. distinct is
            // applied to the AccountMeta values before they are mapped to keys.
            List<PublicKey> accounts =
                this.transaction.instructions().stream().map(Instruction::accounts).flatMap(Collection::stream).distinct().map(AccountMeta::publicKey)
                    .toList();
            // join waits for the RPC reply, so the constructor does not return until the
            // simulation finishes or fails.
            TxSimulation simulation = CraftWalletConfig.getConfig().getSolanaRPC()
                .simulateTransaction(simulationTx, feePayer.publicKey(), accounts).join();
            // Accounts that BalanceChange.of cannot read are dropped from the set.
            postBalances = simulation.accounts().stream().map(BalanceChange::of).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
            // Current balances are fetched at confirmed commitment for exactly the accounts kept
            // in postBalances. When both reads succeed, the two sets therefore describe the same
            // accounts.
            preBalances = CraftWalletConfig.getConfig().getSolanaRPC().getAccounts(Commitment.CONFIRMED, postBalances.stream().map(BalanceChange::account).toList())
                .join().stream().map(BalanceChange::of).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
        } catch (Exception ignored) {
        }
        // Assigned outside the try, so it is set even when every RPC step failed.
        this.approveAction = approveAction;
    }

    public ApproveScreen(byte[] transaction, Function<ApproveSignC2SPacket, Void> approveAction, @Nullable Screen screen) {
        this(transaction, approveAction);
        // Set only after the delegated constructor has already run the simulation.
        lastScreen = screen;
    }

    @Override
    protected void init() {
        super.init();
        this.layout.addTitleHeader(this.title, this.font);
        LinearLayout horizontalLayout = LinearLayout.horizontal().spacing(25);
        horizontalLayout.addChild(Button.builder(Component.translatable("screen.craftwallet.approve.deny"), (button) -> this.deny()).width(150).build());
        Button approveButton = horizontalLayout.addChild(Button.builder(Component.translatable("screen.craftwallet.approve.approve"), (button) -> this.approve()).width(150).build());
        // Without the simulated balance changes the transaction can't be approved blind.
        approveButton.active = preBalances != null && postBalances != null;
        this.layout.addToFooter(horizontalLayout);

        try {
            Set<BalanceChange> balanceDiffs = new HashSet<>();
            // When two entries share an account, toMap keeps whichever the set yields first.
            if (preBalances != null && postBalances != null) {
                // Step 1: map of pre-balances
                Map<PublicKey, Long> preMap =
                    preBalances.stream().collect(Collectors.toMap(BalanceChange::account, BalanceChange::balance, (a, b) -> a));
                // Step 2: map of post-balances
                Map<PublicKey, Long> postMap =
                    postBalances.stream().collect(Collectors.toMap(BalanceChange::account, BalanceChange::balance, (a, b) -> a));
                // Step 3: all accounts involved
                Set<PublicKey> allAccounts = new HashSet<>();
                allAccounts.addAll(preMap.keySet());
                allAccounts.addAll(postMap.keySet());
                // Step 4: compute differences
                for (PublicKey acct : allAccounts) {
                    // An account missing from one map counts as zero there. For example, pre 1000
                    // and post 750 give a diff of -250, while equal balances produce no row.
                    long pre = preMap.getOrDefault(acct, 0L);
                    long post = postMap.getOrDefault(acct, 0L);
                    long diff = post - pre;
                    if (diff != 0) {
                        // The post entry supplies owner and decimals for the row. An account with
                        // no post entry makes orElseThrow throw, and the outer catch then skips
                        // adding the list.
                        BalanceChange after = postBalances.stream().filter(balanceChange -> balanceChange.account().equals(acct)).findFirst().orElseThrow();
                        balanceDiffs.add(new BalanceChange(acct, after.owner(), diff, after.decimals()));
                    }
                }
            }
            // Index 0 on Solana is the same signer approve uses, so the shown changes belong to
            // the wallet that would sign.
            PublicKey signer =
                LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey();
            // A change is kept when the account is the signer itself or its owner field equals the
            // signer.
            balanceDiffs = balanceDiffs.stream()
                .filter(balanceChange -> (balanceChange.account().equals(signer) || balanceChange.owner().equals(signer)))
                .collect(Collectors.toSet());
            GridLayout grid = new GridLayout();
            ChangeList list = new ChangeList(this.minecraft, balanceDiffs);
            try {
                // Grid placement at cell (1,1) is tried first. On a linkage error the list is
                // added to the contents directly, and a failure there is ignored.
                grid.addChild(list, 1, 1);
                this.layout.addToContents(grid);
            } catch (NoSuchMethodError | AbstractMethodError e) {
                try {
                    this.layout.addToContents(list);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // Any other failure is printed, and the screen still gets its buttons because widget
            // registration below runs regardless.
            e.printStackTrace();
        }

        // This must run after all contents are added, or widgets added later would be neither
        // drawn nor given input.
        this.layout.visitWidgets(this::addRenderableWidget);
        this.layout.arrangeElements();
    }

    @Override
    protected void repositionElements() {
        // A resize only repositions; the list keeps the size it was built with.
        this.layout.arrangeElements();
    }

    private void approve() {
        try {
            // sign changes this.transaction itself before it is encoded.
            this.transaction.sign(
                LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA));
            this.approveAction.apply(new ApproveSignC2SPacket(this.transaction.base64EncodeToString()));
            // didAction is set before onClose, so onClose navigates instead of calling deny.
            this.didAction = true;
            this.onClose();
        } catch (Exception e) {
            // Any exception from signing, encoding or approveAction falls back to deny, which
            // closes the screen.
            this.deny();
        }
    }

    private void deny() {
        // Records the choice and closes without sending any packet.
        this.didAction = true;
        this.onClose();
    }

    @Override
    public void onClose() {
        // Closing without a choice goes through deny, which sets didAction and re-enters onClose,
        // so the second pass takes one of the other branches.
        if (!didAction) {
            deny();
        } else if (this.lastScreen != null){
            this.minecraft.setScreen(this.lastScreen);
        } else {
            super.onClose();
        }
    }

    class ChangeList extends ObjectSelectionList<ChangeList.Entry> {

        public ChangeList(final Minecraft minecraft, final Set<BalanceChange> changes) {
            // Arguments are width, height, a top y of 33 and a row height of 14. They are read
            // from the screen when the list is built.
            super(minecraft, ApproveScreen.this.width, ApproveScreen.this.layout.getContentHeight(), 33, 14);
            for (BalanceChange bc : changes) {
                this.addEntry(new Entry(bc));
            }
        }

        @Override
        protected void renderListSeparators(GuiGraphics guiGraphics) {
        }

        @Override
        protected void renderListBackground(GuiGraphics guiGraphics) {
        }

        @Override
        public int getRowWidth() {
            // Never narrower than 280. For example, a 400-wide list gives 360 and a 300-wide one
            // gives 280.
            return Math.max(280, this.width - 40);
        }

        class Entry extends ObjectSelectionList.Entry<Entry> {

            private final BalanceChange change;
            private final String address;
            private final String signed;

            Entry(final BalanceChange change) {
                this.change = change;
                // Eight characters from each end plus "...", so a key is shown as 19 characters.
                this.address = CraftWallet.shortPublicKey(change.account(), 8);
                long diff = change.balance();
                // The absolute value is converted and the sign added separately. valueOf with
                // toPlainString avoids exponent notation, so 1.0E-7 prints as 0.00000010.
                BigDecimal value = BigDecimal.valueOf(CraftNumbers.fromUnsignedLong(Math.abs(diff), change.decimals()));
                // A positive diff gets "+", and any other value gets "-".
                this.signed = (diff > 0 ? "+" : "-") + value.toPlainString();
            }

            @Override
            public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Centres one line of text vertically in the row.
                int textY = this.getContentYMiddle() - font.lineHeight / 2;

                int index = ChangeList.this.children().indexOf(this);
                // Colour alternates by row position: even rows use -1 (opaque white) and odd rows
                // a light grey.
                int color = index % 2 == 0 ? -1 : 0xFFBABABA;
                guiGraphics.drawString(font, this.address, this.getContentX() + 2, textY, color);
                // Right-aligns the amount 4 pixels inside the content's right edge, using its
                // rendered width.
                int signedX = this.getContentRight() - font.width(signed) - 4;
                // Gains are styled green and losses red.
                guiGraphics.drawString(font, Component.literal(signed).withStyle(change.balance() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), signedX, textY, color);
            }

            @Override
            public Component getNarration() {
                // Narration reads the short address followed by the signed amount.
                return Component.literal(this.address + " " + this.signed);
            }

        }

    }

}
