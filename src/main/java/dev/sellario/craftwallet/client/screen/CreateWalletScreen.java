/*
 * Shows a freshly generated 12-word seed phrase as a read-only grid and asks for a password to
 * protect it. init builds the widgets and fills the seedPhrase and passwordInput fields. create(),
 * reached from the Proceed button or the confirmation key, reads both fields. It stores the
 * password through LocalWallet, encrypts the space-joined phrase with it through EncryptData, and
 * returns to lastScreen. Escape does not close the screen, so leaving it goes through a successful
 * create().
 */
package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.client.security.EncryptData;
import dev.sellario.craftwallet.client.security.LocalWallet;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class CreateWalletScreen extends Screen {
    public static final Component TITLE = Component.translatable("screen.craftwallet.create.title");

    /**
     * Screen restored once creation succeeds.
     */
    protected final Screen lastScreen;

    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);

    /**
     * Null until createPasswordInput runs inside init; create() returns early while it is null.
     */
    private @Nullable EditBox passwordInput;

    /**
     * Set by create12Word; create() refuses to proceed unless it holds exactly 12 words.
     */
    private @Nullable List<String> seedPhrase;

    public CreateWalletScreen(Screen screen) {
        super(TITLE);
        lastScreen = screen;
    }

    @Override
    protected void init() {
        super.init();
        layout.addTitleHeader(title, font);
        // The horizontal wrapper lets the vertical column be centred horizontally in the content
        // area.
        var horizontalLayout = LinearLayout.horizontal().spacing(0);
        var verticalLayout = LinearLayout.vertical().spacing(5);
        // create12Word generates the phrase. init runs once: a resize only repositions (see
        // repositionElements), so the words shown stay the ones stored.
        verticalLayout.addChild(create12Word(), verticalLayout.defaultCellSetting().paddingTop(0).alignVerticallyMiddle());
        verticalLayout.addChild(createPasswordInput(), verticalLayout.defaultCellSetting().alignVerticallyMiddle().alignHorizontallyCenter());
        horizontalLayout.addChild(verticalLayout, horizontalLayout.defaultCellSetting().alignVerticallyMiddle().alignHorizontallyCenter());

        layout.addToContents(horizontalLayout);
        layout.addToFooter(
                Button
                        .builder(
                                CommonComponents.GUI_PROCEED,
                                button -> create()
                        )
                        .width(200)
                        .build()
        );

        // Registers every widget in the finished layout tree so it is drawn and gets input; it
        // must follow all addChild and addToFooter calls, or later widgets stay invisible.
        layout.visitWidgets(this::addRenderableWidget);

        // Computes widget positions from the current screen size, which is needed before the first
        // frame.
        layout.arrangeElements();

        // Puts keyboard focus on the password box so typing goes there at once.
        setFocused(passwordInput);
    }

    @Override
    protected void repositionElements() {
        layout.arrangeElements();
    }

    @Override
    public boolean mouseClicked(@NonNull MouseButtonEvent mouseButtonEvent, boolean isDoubleClick) {
        // After the normal click handling, focus is forced back to the password box, so clicking a
        // word box never takes keystrokes away from it; every click is reported as handled.
        super.mouseClicked(mouseButtonEvent, isDoubleClick);
        setFocused(passwordInput);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        // Enter-type keys submit like the Proceed button; all other keys go to the default
        // handling, which feeds the focused box.
        if (keyEvent.isConfirmation()) {
            create();
            return true;
        }
        return super.keyPressed(keyEvent);
    }

    /**
     * Builds four rows of three cells, each a number label plus a read-only box holding one word;
     * word index is i*3+j, so row i=2, column j=1 shows word 7 labelled "8.". A list shorter than
     * 12 would throw IndexOutOfBoundsException at get.
     */
    private LinearLayout create12Word() {
        seedPhrase = LocalWallet.generateSeedPhrase();

        assert seedPhrase != null;

        var verticalLayout = LinearLayout.vertical().spacing(10);

        for (var i = 0; i < 4; i++) {
            var horizontalLayout = LinearLayout.horizontal().spacing(10);
            for (var j = 0; j < 3; j++) {
                var linearLayout = LinearLayout.horizontal().spacing(2);
                var stringWidget = new StringWidget(Component.literal((i * 3 + j + 1) + "."), font);
                // Fixed width keeps labels "1." to "12." in one aligned column.
                stringWidget.setWidth(14);
                linearLayout.addChild(
                        stringWidget,
                        linearLayout
                                .newCellSettings()
                                .paddingLeft(1)
                                .paddingRight(1)
                                .alignHorizontallyCenter()
                                .alignVerticallyMiddle()
                );
                var editBox = new EditBox(font, 0, 0, 75, 20, null, Component.literal(seedPhrase.get(i * 3 + j)));
                // setEditable(false) still shows the value but blocks changes, so the displayed
                // words stay the stored ones.
                editBox.setValue(seedPhrase.get(i * 3 + j));
                editBox.setEditable(false);
                linearLayout.addChild(editBox);
                horizontalLayout.addChild(linearLayout);
            }
            verticalLayout.addChild(horizontalLayout);
        }
        return verticalLayout;
    }

    private LinearLayout createPasswordInput() {
        var verticalLayout = LinearLayout.vertical().spacing(5);
        var stringWidget = new StringWidget(Component.translatable("screen.craftwallet.create.input-password"), font);
        verticalLayout.addChild(stringWidget, verticalLayout.defaultCellSetting().alignHorizontallyCenter());

        // 150 wide with an empty message; create() reads its value.
        passwordInput = new EditBox(font, 0, 0, 150, 20, null, Component.empty());
        passwordInput.setEditable(true);
        verticalLayout.addChild(passwordInput);

        return verticalLayout;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /**
     * Silently returns on a missing field, an empty password or a phrase that is not 12 words,
     * leaving the screen open.
     */
    private void create() {
        if (passwordInput == null || seedPhrase == null) return;

        try {
            if (passwordInput.getValue().isEmpty())
                return;

            if (seedPhrase.size() != 12)
                return;

            LocalWallet.storeSecret(passwordInput.getValue().getBytes(StandardCharsets.UTF_8));

            // Words are joined with single spaces, e.g. "w1 w2 … w12", then encoded as UTF-8 and
            // encrypted under the typed password.
            EncryptData.encryptToVault(String.join(" ", seedPhrase).getBytes(StandardCharsets.UTF_8), passwordInput.getValue());

            // Reached only after both storage calls return without throwing.
            minecraft.setScreen(lastScreen);
        } catch (Exception exception) {
            // On failure the screen simply stays open.
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Draws the footer separator as a strip the full screen width and 2 pixels tall at the top
        // edge of the footer, after the normal rendering so it lies on top.
        guiGraphics.blit(
                RenderPipelines.GUI_TEXTURED,
                Screen.FOOTER_SEPARATOR,
                0,
                this.height - layout.getFooterHeight(),
                0.0F,
                0.0F,
                this.width,
                2,
                32,
                2
        );
    }
}
