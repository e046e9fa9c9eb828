/*
 * Form for sending an owned token: a receiver address, a token chosen by cycling through the owned
 * list, and an amount. init first requires a stored secret; without one it opens
 * PasswordWalletScreen and leaves this screen unbuilt until repositionElements sees the empty
 * form. The Transfer button parses the inputs, converts the amount to the token's smallest unit,
 * checks it against the balance and calls TransactionAPI.transferToken, closing only when that
 * returns true. onClose resets focus and drag state on a WalletScreen before returning to it.
 */
package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.CraftWallet;
import dev.sellario.craftwallet.client.security.LocalWallet;
import dev.sellario.craftwallet.object.token.OwnedToken;
import dev.sellario.craftwallet.util.CraftNumbers;
import dev.sellario.craftwallet.util.TransactionAPI;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import software.sava.core.accounts.PublicKey;

public class TransferScreen extends Screen {
    public static final Component TITLE = Component.translatable("screen.craftwallet.transfer.title");

    protected final Screen lastScreen;

    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);

    /**
     * Token the selector starts on.
     */
    private final OwnedToken token;

    /**
     * Values the selector cycles through; the second constructor takes its first element, so an
     * empty list fails at getFirst.
     */
    private final ObjectArrayList<OwnedToken> tokens;

    private @Nullable EditBox receiverInput;

    private @Nullable CycleButton<OwnedToken> tokenSelector;

    private @Nullable EditBox amountInput;

    protected TransferScreen(Screen screen, OwnedToken token, ObjectArrayList<OwnedToken> tokens) {
        super(TITLE);
        this.lastScreen = screen;
        this.token = token;
        this.tokens = tokens;
    }

    protected TransferScreen(Screen screen, ObjectArrayList<OwnedToken> tokens) {
        super(TITLE);
        this.lastScreen = screen;
        this.token = tokens.getFirst();
        this.tokens = tokens;
    }

    @Override
    protected void init() {
        super.init();
        if (LocalWallet.getSecret().isEmpty()) {
            // Passing this as lastScreen brings login back here; lastScreen as fallback makes
            // cancel skip this unbuilt form.
            minecraft.setScreen(new PasswordWalletScreen(this, lastScreen));
            return;
        }

        layout.addTitleHeader(title, font);
        var horizontalLayout = LinearLayout.horizontal().spacing(10);
        horizontalLayout.addChild(
                Button
                        .builder(CommonComponents.GUI_CANCEL, button -> onClose())
                        .width(150)
                        .build()
        );

        horizontalLayout.addChild(
                Button
                        .builder(
                                Component.translatable("screen.craftwallet.wallet.transfer"),
                                button -> {
                                    // A malformed address or amount, like any failed transfer,
                                    // leaves the form open.
                                    try {
                                        transfer();
                                    } catch (Exception e) {
                                        CraftWallet.LOGGER.warn("Transfer failed", e);
                                    }
                                })
                        .width(150)
                        .build()
        );

        layout.addToFooter(horizontalLayout);
        layout.addToContents(createTransferLayout());

        layout.visitWidgets(this::addRenderableWidget);

        layout.arrangeElements();
    }

    @Override
    protected void repositionElements() {
        // A resize only repositions; a screen left empty while the secret was missing is built now.
        if (amountInput == null) rebuildWidgets();
        else layout.arrangeElements();
    }

    private LinearLayout createTransferLayout() {
        var verticalLayout = LinearLayout.vertical().spacing(10);
        var receiverLayout = LinearLayout.horizontal().spacing(5);
        var receiverLabel = new StringWidget(Component.literal("Enter Address:"), font);
        receiverLabel.setWidth(80);
        receiverLayout.addChild(receiverLabel, receiverLayout.defaultCellSetting().alignVerticallyMiddle());

        receiverInput = new EditBox(font, 0, 0, 250, 20, Component.literal("receiver_input"));
        // A Base58-encoded 32-byte key is at most 44 characters.
        receiverInput.setMaxLength(44);
        receiverLayout.addChild(receiverInput);
        verticalLayout.addChild(receiverLayout);

        var tokenLayout = LinearLayout.horizontal().spacing(5);

        var tokenLabel = new StringWidget(Component.literal("Select Token:"), font);
        tokenLabel.setWidth(80);
        tokenLayout.addChild(tokenLabel, tokenLayout.defaultCellSetting().alignVerticallyMiddle());

        // Each option is labelled with the token's name, starting on token and cycling through
        // tokens in list order.
        tokenSelector = CycleButton.builder(token -> Component.literal(token.getName()), token)
                .withValues(tokens)
                .create(0, 0, 150, 20, Component.literal("Token"));
        tokenLayout.addChild(tokenSelector);

        verticalLayout.addChild(tokenLayout);

        var amountLayout = LinearLayout.horizontal().spacing(5);

        var amountLabel = new StringWidget(Component.literal("Enter Amount:"), font);
        amountLabel.setWidth(80);
        amountLayout.addChild(amountLabel, amountLayout.defaultCellSetting().alignVerticallyMiddle());

        amountInput = new EditBox(font, 0, 0, 100, 20, Component.literal("amount_input"));
        amountLayout.addChild(amountInput);
        // Accepts digits, optionally followed by a dot and up to nine decimals: "12.5", ".5", "7."
        // and "" pass, "1.1234567890" is rejected as it is typed.
        amountInput.setFilter((input) -> input.matches("\\d*(\\.\\d{0,9})?"));
        verticalLayout.addChild(amountLayout);

        return verticalLayout;
    }

    private void transfer() throws Exception {
        assert receiverInput != null;
        assert tokenSelector != null;
        assert amountInput != null;

        var receiverAddress = receiverInput.getValue();
        // An empty box counts as 0.0; a lone "." passes the filter but makes parseDouble throw,
        // which the button handler logs.
        var amount = amountInput.getValue().isEmpty() ? 0.0 : Double.parseDouble(amountInput.getValue());
        // Convert the entered amount into the token's smallest unit
        var amountLong = CraftNumbers.toUnsignedLongTruncate(amount, tokenSelector.getValue().getDecimals());
        var to = PublicKey.fromBase58Encoded(receiverAddress);
        // Sender is the signer at index 0 of the Solana chain.
        var from = LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA);
        var token = tokenSelector.getValue();

        // An amount above the token's balance returns quietly and keeps the form open; 0 passes
        // this check.
        if (token.getAmount() < amountLong) {
            return;
        }

        // A false result keeps the form open; only success reaches onClose.
        if (!TransactionAPI.transferToken(from, to, token, amountLong)) {
            return;
        }

        onClose();
    }

    @Override
    public void onClose() {
        // Reached from Cancel, a successful transfer and the default Escape handling; clearing
        // focus and dragging means the wallet screen does not come back still focused or mid-drag.
        if (lastScreen instanceof WalletScreen walletScreen) {
            walletScreen.setFocused(false);
            walletScreen.setDragging(false);
        }
        minecraft.setScreen(lastScreen);
    }
}
