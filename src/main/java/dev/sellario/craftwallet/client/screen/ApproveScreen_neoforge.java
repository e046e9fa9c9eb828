package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.CraftWallet_neoforge;
import dev.sellario.craftwallet.client.security.LocalWallet_neoforge;
import dev.sellario.craftwallet.config.CraftWalletConfig_neoforge;
import dev.sellario.craftwallet.network.packet.ApproveSignC2SPacket_neoforge;
import dev.sellario.craftwallet.object.token.BalanceChange_neoforge;
import dev.sellario.craftwallet.util.CraftNumbers_neoforge;
import dev.sellario.craftwallet.util.TransactionAPI_neoforge;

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
import net.minecraft.client.gui.components.AbstractWidget;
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

public class ApproveScreen_neoforge extends Screen {

    public static final Component TITLE = Component.translatable("screen.craftwallet.approve.title");

    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
    private final Transaction transaction;
    private final Function<ApproveSignC2SPacket_neoforge, Void> approveAction;
    private Set<BalanceChange_neoforge> preBalances;
    private Set<BalanceChange_neoforge> postBalances;
    private @Nullable Screen lastScreen;
    private boolean didAction = false;

    public ApproveScreen_neoforge(byte[] transaction, Function<ApproveSignC2SPacket_neoforge, Void> approveAction) {
        super(TITLE);
        this.transaction = TransactionSkeleton.deserializeSkeleton(transaction).createTransaction();
        try {
            AccountMeta feePayer = this.transaction.feePayer();
            NativeProgramAccountClient accountClient = TransactionAPI_neoforge.nativeProgramClient.createAccountClient(feePayer);
            Transaction simulationTx = accountClient.createTransaction(this.transaction.instructions());
            List<PublicKey> accounts =
                this.transaction.instructions().stream().map(Instruction::accounts).flatMap(Collection::stream).distinct().map(AccountMeta::publicKey)
                    .toList();
            TxSimulation simulation = CraftWalletConfig_neoforge.getConfig().getSolanaRPC()
                .simulateTransaction(simulationTx, feePayer.publicKey(), accounts).join();
            postBalances = simulation.accounts().stream().map(BalanceChange_neoforge::of).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
            preBalances = CraftWalletConfig_neoforge.getConfig().getSolanaRPC().getAccounts(Commitment.CONFIRMED, postBalances.stream().map(BalanceChange_neoforge::account).toList())
                .join().stream().map(BalanceChange_neoforge::of).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toSet());
        } catch (Exception ignored) {
        }
        this.approveAction = approveAction;
    }

    public ApproveScreen_neoforge(byte[] transaction, Function<ApproveSignC2SPacket_neoforge, Void> approveAction, @Nullable Screen screen) {
        this(transaction, approveAction);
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
            Set<BalanceChange_neoforge> balanceDiffs = new HashSet<>();
            if (preBalances != null && postBalances != null) {
                // Step 1: map of pre-balances
                Map<PublicKey, Long> preMap =
                    preBalances.stream().collect(Collectors.toMap(BalanceChange_neoforge::account, BalanceChange_neoforge::balance, (a, b) -> a));
                // Step 2: map of post-balances
                Map<PublicKey, Long> postMap =
                    postBalances.stream().collect(Collectors.toMap(BalanceChange_neoforge::account, BalanceChange_neoforge::balance, (a, b) -> a));
                // Step 3: all accounts involved
                Set<PublicKey> allAccounts = new HashSet<>();
                allAccounts.addAll(preMap.keySet());
                allAccounts.addAll(postMap.keySet());
                // Step 4: compute differences
                for (PublicKey acct : allAccounts) {
                    long pre = preMap.getOrDefault(acct, 0L);
                    long post = postMap.getOrDefault(acct, 0L);
                    long diff = post - pre;
                    if (diff != 0) {
                        BalanceChange_neoforge after = postBalances.stream().filter(balanceChange -> balanceChange.account().equals(acct)).findFirst().orElseThrow();
                        balanceDiffs.add(new BalanceChange_neoforge(acct, after.owner(), diff, after.decimals()));
                    }
                }
            }
            PublicKey signer =
                LocalWallet_neoforge.getSignerFromIndexAndChain(0, LocalWallet_neoforge.Chain_neoforge.SOLANA).publicKey();
            balanceDiffs = balanceDiffs.stream()
                .filter(balanceChange -> (balanceChange.account().equals(signer) || balanceChange.owner().equals(signer)))
                .collect(Collectors.toSet());
            GridLayout grid = new GridLayout();
            ChangeList_neoforge list = new ChangeList_neoforge(this.minecraft, balanceDiffs);
            try {
                grid.addChild(list, 1, 1);
                this.layout.addToContents(grid);
            } catch (NoSuchMethodError | AbstractMethodError e) {
                try {
                    this.layout.addToContents(list);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.layout.visitWidgets((element) -> {
            AbstractWidget widget = this.addRenderableWidget(element);
        });
        this.layout.arrangeElements();
    }

    @Override
    protected void repositionElements() {
        this.layout.arrangeElements();
    }

    private void approve() {
        try {
            this.transaction.sign(
                LocalWallet_neoforge.getSignerFromIndexAndChain(0, LocalWallet_neoforge.Chain_neoforge.SOLANA));
            this.approveAction.apply(new ApproveSignC2SPacket_neoforge(this.transaction.base64EncodeToString()));
            this.didAction = true;
            this.onClose();
        } catch (Exception e) {
            this.deny();
        }
    }

    private void deny() {
        this.didAction = true;
        this.onClose();
    }

    @Override
    public void onClose() {
        if (!didAction) {
            deny();
        } else if (this.lastScreen != null){
            this.minecraft.setScreen(this.lastScreen);
        } else {
            super.onClose();
        }
    }

    class ChangeList_neoforge extends ObjectSelectionList<ChangeList_neoforge.Entry_neoforge> {

        public ChangeList_neoforge(final Minecraft minecraft, final Set<BalanceChange_neoforge> changes) {
            super(minecraft, ApproveScreen_neoforge.this.width, ApproveScreen_neoforge.this.layout.getContentHeight(), 33, 14);
            for (BalanceChange_neoforge bc : changes) {
                this.addEntry(new Entry_neoforge(bc));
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
            return Math.max(280, this.width - 40);
        }

        class Entry_neoforge extends ObjectSelectionList.Entry<Entry_neoforge> {

            private final BalanceChange_neoforge change;
            private final String address;
            private final String signed;

            Entry_neoforge(final BalanceChange_neoforge change) {
                this.change = change;
                this.address = CraftWallet_neoforge.shortPublicKey(change.account(), 8);
                long diff = change.balance();
                int decimals = this.change.decimals();
                BigDecimal value = BigDecimal.valueOf(CraftNumbers_neoforge.fromUnsignedLong(Math.abs(diff), decimals));
                String string = value.toPlainString();
                this.signed = (diff > 0 ? "+" : "-") + string;
            }

            @Override
            public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                int yMiddle = this.getContentYMiddle();

                int textY = yMiddle - 9 / 2;

                int index = ChangeList_neoforge.this.children().indexOf(this);
                int color = index % 2 == 0 ? -1 : 0xFFBABABA;
                guiGraphics.drawString(font, this.address, this.getContentX() + 2, textY, color);
                int signedX = this.getContentRight() - font.width(signed) - 4;
                guiGraphics.drawString(font, Component.literal(signed).withStyle(change.balance() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED), signedX, textY, color);
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.address + " " + this.signed);
            }

        }

    }

}
