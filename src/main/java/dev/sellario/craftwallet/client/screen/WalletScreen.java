/*
 * Shows the Solana wallet's native and token balances in a Minecraft client screen, with buttons
 * to copy the address, start a transfer or go back. init sends the player to PasswordWalletScreen
 * when LocalWallet holds no secret; otherwise it builds the header, a placeholder LoadingTab and
 * the footer buttons, then starts loadOwnedTokens. That method fetches balances, token accounts,
 * supplies and metadata on a background thread, passing each per-token RPC call through throttle,
 * and fills ownedTokens. It then schedules onWalletUpdated on the client thread, which swaps the
 * loading tab for a WalletTab holding a SolanaWalletList. ownedTokens, isLoading and
 * tabNavigationBar are the state these steps share, and the transfer buttons read the same list.
 */
package dev.sellario.craftwallet.client.screen;

import dev.sellario.craftwallet.client.security.LocalWallet;
import dev.sellario.craftwallet.config.CraftWalletConfig;
import dev.sellario.craftwallet.mixin.TabNavigationBarAccessor;
import dev.sellario.craftwallet.object.token.OwnedToken;
import dev.sellario.craftwallet.util.MetaplexAPI;

import io.github.resilience4j.bulkhead.BulkheadConfig;
import io.github.resilience4j.bulkhead.internal.SemaphoreBulkhead;
import io.github.resilience4j.decorators.Decorators;
import io.github.resilience4j.ratelimiter.RateLimiter;
import io.github.resilience4j.ratelimiter.RateLimiterConfig;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.LoadingTab;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

import software.sava.core.accounts.PublicKey;
import software.sava.core.accounts.SolanaAccounts;
import software.sava.core.accounts.token.Token2022Account;
import software.sava.core.accounts.token.TokenAccount;
import software.sava.core.accounts.token.extensions.ExtensionType;
import software.sava.core.accounts.token.extensions.TokenMetadata;
import software.sava.rpc.json.http.request.Commitment;
import software.sava.rpc.json.http.response.AccountInfo;
import software.sava.rpc.json.http.response.TokenAmount;

/**
 * A screen that shows information about the player's wallet.
 * <p>
 * Displays tokens and native currency, with options to copy the wallet address
 * or initiate transfers.
 */
public class WalletScreen extends Screen {
    public static final Component TITLE = Component.translatable("screen.craftwallet.wallet.title");
    private static final Component PENDING_TEXT = Component.translatable("wallet.retrievingTokens");
    private static final Component SOLANA_BUTTON = Component.literal("Solana");

    /**
     * Solana RPC rate limiter to avoid spamming the provider with requests
     */
    private static final RateLimiter rpcRateLimiter = RateLimiter.of("solana-rpc-rate",
            RateLimiterConfig.custom()
                    .limitForPeriod(40)
                    .limitRefreshPeriod(Duration.ofSeconds(1))
                    .timeoutDuration(Duration.ofSeconds(1))
                    .build());
    /**
     * Allows at most 12 RPC calls in flight at once, and a caller waits up to 10 seconds for a
     * slot. Because it and the rate limiter are static, every WalletScreen instance shares the
     * same limits.
     */
    private static final SemaphoreBulkhead rpcBulkhead = new SemaphoreBulkhead("solana-rpc-bulkhead", BulkheadConfig
            .custom()
            .maxConcurrentCalls(12)
            .maxWaitDuration(Duration.ofSeconds(10))
            .build());

    /**
     * Runs the supplier only once the bulkhead and the rate limiter grant permits, so each
     * per-token RPC call counts against both. Any exception thrown while building or starting the
     * decorated call comes back as a failed future, so callers can handle every failure in their
     * exceptionally step.
     */
    private static <T> CompletableFuture<T> throttle(Supplier<CompletableFuture<T>> supplier) {
        try {
            return Decorators
                    .ofCompletionStage(supplier::get)
                    .withBulkhead(rpcBulkhead)
                    .withRateLimiter(rpcRateLimiter)
                    .get()
                    .toCompletableFuture();
        } catch (Exception e) { CompletableFuture<T> failed = new CompletableFuture<>(); failed.completeExceptionally(e); return failed; }
    }

    /**
     * Screen that onClose returns to; it is also handed to PasswordWalletScreen so that screen can
     * lead back to it.
     */
    protected final Screen lastScreen;
    private final HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
    /**
     * Tabs add and remove their widgets through this screen's own widget list.
     */
    private final TabManager tabManager = new TabManager(this::addRenderableWidget, this::removeWidget);
    /**
     * Replaced by a new empty list each time loadOwnedTokens runs, and filled from the background
     * thread. SolanaWalletList sorts it in place, and both transfer overloads receive it.
     */
    private ObjectArrayList<OwnedToken> ownedTokens;

    /**
     * Stays true until onWalletUpdated has installed the wallet tab once. The transfer button
     * ignores clicks while it is true, and onWalletUpdated uses it so the tabs are rebuilt only
     * once.
     */
    private boolean isLoading = true;
    private @Nullable TabNavigationBar tabNavigationBar;

    public WalletScreen(Screen screen) {
        super(TITLE);
        this.lastScreen = screen;
    }

    @Override
    protected void init() {
        super.init();
        // Without a stored secret, no address can be derived, so control passes to the password
        // screen before any widget is built or any token request starts.
        if (LocalWallet.getSecret().isEmpty()) { minecraft.setScreen(new PasswordWalletScreen(this, lastScreen)); return; }

        this.layout.addTitleHeader(this.title, this.font);
        // The first bar holds only a LoadingTab that shows PENDING_TEXT; onWalletUpdated replaces
        // the whole bar when loading ends.
        this.tabNavigationBar = TabNavigationBar.builder(this.tabManager, this.width)
                .addTabs(
                        new Tab[]{new LoadingTab(getFont(), SOLANA_BUTTON, PENDING_TEXT)}
                )
                .build();

        // Add widgets to the screen
        addRenderableWidget(tabNavigationBar);
        LinearLayout horizontalLayout = LinearLayout.horizontal().spacing(10);
        // Copy address button
        try {
            // Building the tooltip derives the address and may throw. In that case the whole copy
            // button is skipped, and the footer keeps only Transfer and Done.
            horizontalLayout.addChild(
                    Button.builder(Component.translatable("screen.craftwallet.wallet.copy"), (button) -> {
                                copyAddress();
                                button.setFocused(false);
                                this.setFocused(false);
                            }).width(100)
                            .tooltip(Tooltip.create(Component.literal(LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey().toBase58())))
                            .build()
            );
        } catch (Exception ignored) {}
        // Transfer button
        horizontalLayout.addChild(
                Button.builder(Component.translatable("screen.craftwallet.wallet.transfer"), (button) -> {
                            // While the tokens load, or when none could be loaded, there is
                            // nothing to transfer.
                            if (isLoading || ownedTokens.isEmpty()) return;
                            // Without a current tab or a selected row, this opens a transfer with
                            // no preselected token; otherwise the selected row's token is passed.
                            // The casts rely on the current tab being a WalletTab, which holds
                            // once isLoading is false because onWalletUpdated installs only that
                            // tab type.
                            if (tabManager.getCurrentTab() == null || ((SolanaWalletList)((WalletTab) tabManager.getCurrentTab()).list).getSelected() == null) this.transfer();
                            else {
                                SolanaWalletList.Entry token = ((SolanaWalletList)((WalletTab) tabManager.getCurrentTab()).list).getSelected();
                                transfer(token.token);
                            }
                            button.setFocused(false);
                            this.setFocused(false);
                        }).width(100)
                        .build()
        );
        // Done button
        horizontalLayout.addChild(
                Button.builder(CommonComponents.GUI_DONE, (button) -> onClose()).width(150).build()
        );
        // Footer row widths: 100 for Copy, 100 for Transfer and 150 for Done, with 10 pixels
        // between them.
        this.layout.addToFooter(horizontalLayout);
        this.tabNavigationBar.setTabActiveState(0, true);
        // Adds the header title and footer buttons to the screen in tab-order group 1, so keyboard
        // focus moves through them as one group.
        this.layout.visitWidgets((abstractWidget) -> {
            abstractWidget.setTabOrderGroup(1);
            this.addRenderableWidget(abstractWidget);
        });
        // Opens the loading tab without a click sound.
        this.tabNavigationBar.selectTab(0, false);
        this.repositionElements();

        // Started last, so the loading tab and footer already exist when the result arrives
        // through onWalletUpdated.
        loadOwnedTokens();
    }

    /**
     * Every RPC call in the background task is joined on that thread, so this method returns at
     * once and the client thread never blocks.
     */
    private void loadOwnedTokens() {
        // Both the balance queries and MetaplexAPI use this client from the config.
        var rpcClient = CraftWalletConfig.getConfig().getSolanaRPC();
        var metaplex = new MetaplexAPI(rpcClient);
        this.ownedTokens = new ObjectArrayList<>();

        // Load tokens
        CompletableFuture.runAsync(() -> {
            // Mint of wrapped SOL. It keeps wrapped-SOL accounts out of the token rows and serves
            // as the SOL row's contract address.
            final PublicKey wSOLTokenMint = PublicKey.fromBase58Encoded("So11111111111111111111111111111111111111112");
            try {
                // The wallet's first Solana signer (index 0) gives the address that every balance
                // query below uses.
                PublicKey walletAddress = LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey();
                // Get SOL balance
                long balance = rpcClient.getBalance(Commitment.CONFIRMED, walletAddress).join().asLong();
                // Get wSOL balance
                var wSolATA = PublicKey.findProgramAddress(List.of(
                        walletAddress.toByteArray(),
                        SolanaAccounts.MAIN_NET.tokenProgram().toByteArray(),
                        wSOLTokenMint.toByteArray()
                ), SolanaAccounts.MAIN_NET.associatedTokenAccountProgram()).publicKey();
                // Derives the wallet's associated wSOL account and adds its balance to the native
                // lamports. For example, 1,500,000,000 native plus 500,000,000 wrapped gives
                // 2,000,000,000. If this call fails, for instance because the account is absent,
                // the error is ignored and only the native balance counts.
                try {
                    TokenAmount wSolTokenAccount = rpcClient.getTokenAccountBalance(Commitment.CONFIRMED, wSolATA).join();
                    balance += wSolTokenAccount.asLong();
                } catch (Exception ignored) {}

                // Retrieve token accounts
                List<AccountInfo<TokenAccount>> splTokenAccounts = rpcClient.getTokenAccountsForProgramByOwner(Commitment.CONFIRMED, walletAddress, SolanaAccounts.MAIN_NET.tokenProgram()).join();
                // Token-2022 accounts come from a separate query against that program. Their
                // metadata lives on the mint rather than in Metaplex, so they are processed
                // differently below.
                List<AccountInfo<TokenAccount>> spl22TokenAccounts = rpcClient.getTokenAccountsForProgramByOwner(Commitment.CONFIRMED, walletAddress, SolanaAccounts.MAIN_NET.token2022Program()).join();

                // Split SPL and SPL-Token2022, exclude wSOL, SPL accounts with higher balance first
                var splOnly = splTokenAccounts.stream().filter(tokenAccount -> !tokenAccount.data().mint().equals(wSOLTokenMint))
                        .sorted((a, b) -> Long.compare(b.data().amount(), a.data().amount())).toList();
                // Both lists are sorted by raw amount, which does not account for decimals.
                // SolanaWalletList later sorts again by the normalized amount.
                var spl22Only = spl22TokenAccounts.stream().filter(tokenAccount -> !tokenAccount.data().mint().equals(wSOLTokenMint))
                        .sorted((a, b) -> Long.compare(b.data().amount(), a.data().amount())).toList();

                // Batch request all metaplex metadata accounts at once
                final List<PublicKey> splMints = splOnly.stream().map(acc -> acc.data().mint()).distinct().toList();
                // Defaults to an empty list so the metadata request is skipped when there are no
                // SPL mints.
                List<MetaplexAPI.Metadata> splMetadataList = new ObjectArrayList<>();
                // If the batch metadata request fails, the list stays empty. No SPL mint then has
                // metadata, so every SPL row is dropped below.
                if (!splMints.isEmpty()) splMetadataList = metaplex.getMetadataForMints(splMints).exceptionally(e -> new ObjectArrayList<>()).join();
                final var metadataMap = new HashMap<PublicKey, MetaplexAPI.Metadata>();
                // Pairs mints with metadata by position and stops at the shorter list. A mint with
                // no matching position gets no entry and produces no row.
                for (int i = 0; i < splMints.size() && i < splMetadataList.size(); i++) metadataMap.put(splMints.get(i), splMetadataList.get(i));

                // Process SPL tokens in parallel
                final List<CompletableFuture<OwnedToken>> splFutures = new ArrayList<>();
                // Every future is started before any is joined, so the supply lookups run at the
                // same time, up to the throttle limits.
                for (var tokenAccount : splOnly) {
                    var cf = throttle(() -> rpcClient.getTokenSupply(tokenAccount.data().mint()))
                            .thenCompose(tokenSupply -> {
                                // The raw amount is divided by 10 to the power of decimals. With
                                // decimals 6, 1,234,500 becomes 1.2345 and is kept, while 50
                                // becomes 0.00005, is not above 0.0001, and is dropped.
                                double normalizedAmount = tokenAccount.data().amount() / Math.pow(10, tokenSupply.decimals());
                                if (normalizedAmount > 0.0001) {
                                        MetaplexAPI.Metadata meta = metadataMap.get(tokenAccount.data().mint());
                                        // Rows come only from the batch map; a mint without
                                        // Metaplex metadata produces null.
                                        if (meta != null) return CompletableFuture.completedFuture(new OwnedToken(tokenAccount.data().mint(), tokenAccount.pubKey(), meta.name(), meta.symbol(), tokenSupply.decimals(), tokenAccount.data().amount()));
                                }
                                return CompletableFuture.completedFuture(null);
                            })
                            .exceptionally(e -> null);
                    splFutures.add(cf);
                }

                // Process SPL-Token2022 tokens in parallel
                final List<CompletableFuture<OwnedToken>> spl22Futures = new ArrayList<>();
                for (var tokenAccount : spl22Only) {
                    var cf = throttle(() -> rpcClient.getTokenSupply(tokenAccount.data().mint()))
                            .thenCompose(tokenSupply -> {
                                double normalizedAmount = tokenAccount.data().amount() / Math.pow(10, tokenSupply.decimals());
                                if (normalizedAmount > 0.0001) {
                                    // Reads the mint account in a second throttled call, because
                                    // Token-2022 keeps name and symbol in the mint's TokenMetadata
                                    // extension.
                                    return throttle(() -> rpcClient.getAccountInfo(Commitment.CONFIRMED, tokenAccount.data().mint()))
                                            .thenApply(accountInfo -> {
                                                // Serializes the parsed extension again and reads it
                                                // as TokenMetadata from offset 0. Any exception in
                                                // this chain ends in the null from exceptionally.
                                                return TokenMetadata.read(Token2022Account.read(tokenAccount.pubKey(), accountInfo.data()).extensions().get(ExtensionType.TokenMetadata).write(), 0);
                                            })
                                            .thenApply(metadata -> new OwnedToken(tokenAccount.data().mint(), tokenAccount.pubKey(), metadata.name(), metadata.symbol(), tokenSupply.decimals(), tokenAccount.data().amount()));
                                }
                                return CompletableFuture.completedFuture(null);
                            })
                            .exceptionally(e -> null);
                    spl22Futures.add(cf);
                }

                // Wait for all futures to complete
                final CompletableFuture<List<OwnedToken>> splResults = CompletableFuture.allOf(splFutures.toArray(new CompletableFuture[0]))
                        .thenApply(v -> splFutures.stream().map(CompletableFuture::join).filter(Objects::nonNull).toList());
                // Each future already turns its failure into null, so these combined futures
                // complete normally. Their join calls run only after allOf, so none of them waits.
                final CompletableFuture<List<OwnedToken>> spl22Results = CompletableFuture.allOf(spl22Futures.toArray(new CompletableFuture[0]))
                        .thenApply(v -> spl22Futures.stream().map(CompletableFuture::join).filter(Objects::nonNull).toList());
                // SPL rows come first, then Token-2022 rows; the list's own sort reorders them
                // later.
                final CompletableFuture<List<OwnedToken>> combined = splResults.thenCombine(spl22Results, (list1, list2) -> {
                    List<OwnedToken> result = new ArrayList<>(list1.size() + list2.size());
                    result.addAll(list1);
                    result.addAll(list2);
                    return result;
                });

                // Added here, on this thread, so the SOL row's addFirst comes after them.
                ownedTokens.addAll(combined.join());
                // The SOL row uses the wallet address as its account, 9 decimals, and the native
                // balance plus wrapped balance.
                ownedTokens.addFirst(new OwnedToken(wSOLTokenMint, walletAddress, "Solana", "SOL", 9, balance));
            } catch (Exception e) { e.printStackTrace(); } finally { Minecraft.getInstance().execute(this::onWalletUpdated); }
        });
    }

    /**
     * Runs on the client thread after loading, even after an error. In that case the list may be
     * empty, and the transfer button's isEmpty check then blocks transfers.
     */
    public void onWalletUpdated() {
        if (isLoading) {
            if (tabNavigationBar != null) removeWidget(tabNavigationBar);
            // The old bar is removed first so only one bar stays registered. Creating
            // SolanaWalletList here sorts ownedTokens and creates its rows, so it must come after
            // the load.
            tabNavigationBar = TabNavigationBar.builder(tabManager, width).addTabs(
                    new Tab[]{new WalletTab(SOLANA_BUTTON, new SolanaWalletList(minecraft))}
            ).build();
            this.setFocused(tabNavigationBar);
            addRenderableWidget(tabNavigationBar);
            tabNavigationBar.selectTab(0, false);

            // The new bar and tab need sizes before they render. Clearing isLoading afterwards
            // enables the transfer button.
            this.repositionElements();
            isLoading = false;
        }
    }

    /**
     * With header height H and bar height B, the tab area starts at y = B + H and fills the rest
     * of the content height. The bar's inner row is placed at H - 6, so it overlaps the header by
     * 6 pixels. This does nothing until init has created the bar.
     */
    protected void repositionElements() {
        if (this.tabNavigationBar != null) {
            this.tabNavigationBar.setWidth(this.width);
            this.tabNavigationBar.arrangeElements();

            ((TabNavigationBarAccessor) this.tabNavigationBar).layout().setY(layout.getHeaderHeight() - 6);
            ScreenRectangle screenRectangle = new ScreenRectangle(0, this.tabNavigationBar.getRectangle().height() + layout.getHeaderHeight(),
                    this.width, this.layout.getContentHeight()
                    - (this.tabNavigationBar.getRectangle().height() + layout.getHeaderHeight()));
            // Gives every widget in every tab the tab area's height, not only the widgets in the
            // selected tab.
            this.tabNavigationBar.getTabs().forEach((tab) -> tab.visitChildren((abstractWidget) -> abstractWidget.setHeight(screenRectangle.height())));
            this.tabManager.setTabArea(screenRectangle);
            this.layout.arrangeElements();
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Draws the 2-pixel footer separator across the full width, at the top edge of the footer.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, FOOTER_SEPARATOR, 0, this.height - layout.getFooterHeight(), 0.0F, 0.0F, this.width, 2, 32, 2);
    }

    protected void renderMenuBackground(GuiGraphics guiGraphics) {
        if (this.tabNavigationBar != null) {
            // The tab-header texture covers the top B + H pixels. The menu background begins 6
            // pixels higher, matching the bar's offset in repositionElements.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CreateWorldScreen.TAB_HEADER_BACKGROUND, 0, 0, 0.0F, 0.0F, this.width, this.tabNavigationBar.getRectangle().height() + layout.getHeaderHeight(), 16, 16);
            this.renderMenuBackground(guiGraphics, 0, this.tabNavigationBar.getRectangle().height() + layout.getHeaderHeight() - 6, this.width, this.height);
        }
    }

    /**
     * Both overloads hand over the whole token list; this one also passes the token to start with.
     */
    private void transfer(OwnedToken token) { this.minecraft.setScreen(new TransferScreen(this, token, this.ownedTokens)); }
    private void transfer() { this.minecraft.setScreen(new TransferScreen(this, this.ownedTokens)); }
    private void copyAddress() {
        try {
            // Any failure while deriving the address leaves the clipboard unchanged, with no
            // message.
            this.minecraft.keyboardHandler.setClipboard(LocalWallet.getSignerFromIndexAndChain(0, LocalWallet.Chain.SOLANA).publicKey().toBase58());
        } catch(Exception ignored){}
    }
    @Override
    public void onClose() {
        minecraft.setScreen(this.lastScreen);
    }

    /**
     * Main list to store all wallet tokens.
     */
    class SolanaWalletList extends ObjectSelectionList<SolanaWalletList.Entry> {
        public SolanaWalletList(final Minecraft minecraft) {
            // Row height 14 and top 33 are only starting values. WalletTab.doLayout resets the
            // size and position.
            super(minecraft, WalletScreen.this.width, WalletScreen.this.layout.getContentHeight(), 33, 14);

            // Order list: SOL first, then by amount
            WalletScreen.this.ownedTokens.sort((token1, token2) -> {
                PublicKey targetAddress = PublicKey.fromBase58Encoded("So11111111111111111111111111111111111111112");
                if (token1.getContractAddress().equals(targetAddress)) return -1;
                if (token2.getContractAddress().equals(targetAddress)) return 1;
                double normalizedAmount1 = token1.getAmount() / Math.pow(10, token1.getDecimals());
                double normalizedAmount2 = token2.getAmount() / Math.pow(10, token2.getDecimals());

                // Sort by amount descending
                return Double.compare(normalizedAmount2, normalizedAmount1);
            });
            // Rows are added in sorted order. renderContent uses each row's index to choose its
            // color.
            for (OwnedToken token : WalletScreen.this.ownedTokens) this.addEntry(new Entry(token));
        }

        /**
         * Both overrides are empty, so the list draws no separators or background of its own and
         * the screen's menu background shows through.
         */
        protected void renderListSeparators(GuiGraphics guiGraphics) {}
        protected void renderListBackground(GuiGraphics guiGraphics) {}
        public int getRowWidth() { return 280; }

        class Entry extends ObjectSelectionList.Entry<SolanaWalletList.Entry> {
            private final OwnedToken token;

            Entry(final OwnedToken token) {
                this.token = token;
            }

            public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Centers the text vertically in the row.
                int textY = this.getContentYMiddle() - WalletScreen.this.font.lineHeight / 2;

                // Alternate line color
                int color = SolanaWalletList.this.children().indexOf(this) % 2 == 0 ? -1 : -4539718;
                // Even rows use -1 and odd rows use -4539718 as their text color.
                guiGraphics.drawString(WalletScreen.this.font, token.getName() + " (" + token.getSymbol() + ")", this.getContentX() + 2, textY, color);
                // Draw amount with correct decimals
                String string = String.valueOf(token.getAmount());
                int decimals = token.getDecimals();
                // Turns the raw integer into a decimal string. For 1,500,000 with decimals 6,
                // "1500000" becomes "1.500000" and then "1.5". For 50, padding gives "0000050",
                // then "0.000050", then "0.00005".
                if (decimals > 0) {
                    // Pad with leading zeros if needed
                    StringBuilder sb = new StringBuilder(string);
                    while (sb.length() <= decimals) sb.insert(0, "0");
                    // Insert decimal point
                    sb.insert(sb.length() - decimals, ".");
                    // Remove trailing zeros and dot if needed
                    while (sb.charAt(sb.length() - 1) == '0') sb.deleteCharAt(sb.length() - 1);
                    // When every fractional digit was zero, the dot is removed too, so
                    // 2,000,000,000 with decimals 9 shows as "2".
                    if (sb.charAt(sb.length() - 1) == '.') sb.deleteCharAt(sb.length() - 1);
                    string = sb.toString();
                }

                // Format with commas
                string = NumberFormat.getInstance().format(Double.parseDouble(string));
                // NumberFormat uses the default locale: it groups thousands and keeps at most
                // three fraction digits, so 1234.5678 appears as "1,234.568" in an English locale.
                // The text is right-aligned 4 pixels inside the row.
                guiGraphics.drawString(WalletScreen.this.font, string, this.getContentRight() - WalletScreen.this.font.width(string) - 4, textY, color);
            }

            public @NonNull Component getNarration() {
                // Narration reads only the token's name, not its amount.
                return Component.literal(token.getName());
            }
        }
    }

    /**
     * Generic inner class for a wallet tab
     */
    class WalletTab extends GridLayoutTab {
        /**
         * Kept so the screen's transfer button can read the selected row.
         */
        protected final AbstractSelectionList<?> list;
        public WalletTab(final Component component, final AbstractSelectionList<?> abstractSelectionList) {
            super(component);
            // Puts the list in grid cell (1, 1) of the tab's layout.
            this.layout.addChild(abstractSelectionList, 1, 1);
            this.list = abstractSelectionList;
        }

        @Override
        public void doLayout(@NonNull ScreenRectangle screenRectangle) {
            assert WalletScreen.this.tabNavigationBar != null;
            // Sizes the list to the full screen width. Its top is bar height plus header height
            // minus 6, the same line where renderMenuBackground starts the menu background. The
            // assert is checked only when assertions are enabled.
            this.list.updateSizeAndPosition(WalletScreen.this.width, WalletScreen.this.layout.getContentHeight() - WalletScreen.this.tabNavigationBar.getRectangle().top() + 9, WalletScreen.this.tabNavigationBar.getRectangle().height() + WalletScreen.this.layout.getHeaderHeight() - 6);
            super.doLayout(screenRectangle);
        }
    }
}
