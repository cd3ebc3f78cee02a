/*
 * Runs one two-player tic-tac-toe match inside a shared 54-slot chest inventory, keeping a
 * nine-cell char board that mirrors nine display slots. The constructor draws the borders, empty
 * cells, player indicators and info book. setBetAmount must be called before start for a cash
 * game, because start reads isCashGame and betAmount to check both balances and withdraw each
 * stake before opening the board for both players. Each click goes to handleClick, which checks
 * the turn and the cell, records the mark, then either ends the game or passes the turn and
 * redraws. endGame pays out or refunds, then after a delay closes both views and calls cleanup,
 * which hands the session back to the plugin.
 */
package com.Welbetix.tictactoex;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GameSession {
    private final TicTacToeX plugin;
    private final Player player1;
    private final Player player2;
    private final Economy economy;
    private final Inventory gameInventory;
    /**
     * Cells 0-8 in row-major order; ' ' marks an empty cell, 'X' a mark by player1 and 'O' a mark
     * by player2.
     */
    private final char[] board;
    /**
     * Starts as player1 and flips only after a move that neither wins nor fills the board.
     */
    private Player currentPlayer;
    /**
     * Set in endGame and never cleared, so every later click is ignored.
     */
    private boolean gameEnded;
    private double betAmount;
    /**
     * Derived from betAmount in setBetAmount; a zero or negative amount gives a friendly game.
     */
    private boolean isCashGame;

    // Winning combinations for Tic-Tac-Toe
    private static final int[][] WIN_CONDITIONS = {
            {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, // Rows
            {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, // Columns
            {0, 4, 8}, {2, 4, 6} // Diagonals
    };

    public GameSession(TicTacToeX plugin, Player player1, Player player2, Economy economy) {
        this.plugin = plugin;
        this.player1 = player1;
        this.player2 = player2;
        this.economy = economy;
        this.board = new char[9];
        // The fill matters because checkWin and isBoardFull test for ' ' and not for the default
        // char value.
        Arrays.fill(board, ' ');
        this.currentPlayer = player1;
        this.gameEnded = false;

        // Create inventory for the game
        // 54 slots is six rows of nine. The same Inventory object is opened for both players, so
        // every setItem is seen by both.
        this.gameInventory = Bukkit.createInventory(null, 54,
                ChatColor.DARK_BLUE + "TicTacToe Game");

        setupInventory();
    }

    /**
     * Example: an amount of 50 sets isCashGame and the book shows a pot of 100.0, while 0 shows
     * Friendly Game. The book is redrawn here because the constructor drew it before the bet was
     * known.
     */
    public void setBetAmount(double amount) {
        this.betAmount = amount;
        this.isCashGame = amount > 0;
        updateInfoBook();
    }

    private void setupInventory() {
        // Create border
        ItemStack border = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(ChatColor.GRAY + "");
        border.setItemMeta(borderMeta);

        // Fill borders
        for (int i = 0; i < 54; i++) {
            // A slot is border when it is in the top row (0-8), the bottom row (45-53), the first
            // column or the last column; for example 27 % 9 == 0 and 35 % 9 == 8 are both border.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                gameInventory.setItem(i, border);
            }
        }

        // Set up the game board (positions 19, 20, 21, 28, 29, 30, 37, 38, 39)
        int[] gameSlots = {19, 20, 21, 28, 29, 30, 37, 38, 39};
        for (int slot : gameSlots) {
            ItemStack empty = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
            ItemMeta emptyMeta = empty.getItemMeta();
            emptyMeta.setDisplayName(ChatColor.WHITE + "Empty");
            emptyMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to place your mark"));
            empty.setItemMeta(emptyMeta);
            gameInventory.setItem(slot, empty);
        }

        // Set player indicators
        updatePlayerIndicators();

        // Add info items
        updateInfoBook();
    }

    /**
     * Rebuilt when the bet is set and each time the turn passes.
     */
    private void updateInfoBook() {
        // Writes to slot 4, the middle of the top border row, so the book replaces the glass pane
        // placed there by setupInventory.
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.GOLD + "Game Info");
        // The pot line shows betAmount * 2, so 25.0 each shows 50.0; the turn line reads
        // currentPlayer at call time, so this must run after the turn flips.
        infoMeta.setLore(Arrays.asList(
                ChatColor.YELLOW + "Players: " + player1.getName() + " vs " + player2.getName(),
                isCashGame ? ChatColor.GREEN + "Pot: $" + betAmount * 2 + " (Each bet $" + betAmount + ")"
                        : ChatColor.BLUE + "Friendly Game",
                ChatColor.GRAY + "Current Turn: " + currentPlayer.getName()
        ));
        info.setItemMeta(infoMeta);
        gameInventory.setItem(4, info);
    }

    /**
     * Red wool in slot 10 is player1 (X) and blue wool in slot 16 is player2 (O); whichever equals
     * currentPlayer gets the Your Turn lore.
     */
    private void updatePlayerIndicators() {
        // Player 1 indicator (top left)
        ItemStack p1Item = new ItemStack(Material.RED_WOOL);
        ItemMeta p1Meta = p1Item.getItemMeta();
        p1Meta.setDisplayName(ChatColor.RED + player1.getName() + " (X)");
        p1Meta.setLore(Arrays.asList(
                currentPlayer.equals(player1) ? ChatColor.GREEN + "Your Turn!" : ChatColor.GRAY + "Waiting..."
        ));
        p1Item.setItemMeta(p1Meta);
        gameInventory.setItem(10, p1Item);

        // Player 2 indicator (top right)
        ItemStack p2Item = new ItemStack(Material.BLUE_WOOL);
        ItemMeta p2Meta = p2Item.getItemMeta();
        p2Meta.setDisplayName(ChatColor.BLUE + player2.getName() + " (O)");
        p2Meta.setLore(Arrays.asList(
                currentPlayer.equals(player2) ? ChatColor.GREEN + "Your Turn!" : ChatColor.GRAY + "Waiting..."
        ));
        p2Item.setItemMeta(p2Meta);
        gameInventory.setItem(16, p2Item);
    }

    /**
     * Both balances are checked before either stake is withdrawn, so a shortfall in one account
     * leaves both untouched and cleanup ends the session without opening the board. With a null
     * economy a cash game starts with no withdrawal, and endGame skips payouts on the same check.
     */
    public void start() {
        // Deduct bet if cash game
        if (isCashGame && economy != null) {
            // Check if both players have enough money
            if (!economy.has(player1, betAmount) || !economy.has(player2, betAmount)) {
                player1.sendMessage(ChatColor.RED + "Game cancelled - insufficient funds");
                player2.sendMessage(ChatColor.RED + "Game cancelled - insufficient funds");
                cleanup();
                return;
            }

            // Deduct bets
            economy.withdrawPlayer(player1, betAmount);
            economy.withdrawPlayer(player2, betAmount);

            player1.sendMessage(ChatColor.YELLOW + "$" + betAmount + " has been deducted from your account");
            player2.sendMessage(ChatColor.YELLOW + "$" + betAmount + " has been deducted from your account");
        }

        // Open inventories for both players
        player1.openInventory(gameInventory);
        // Both players open the same Inventory object, so isGameInventory matches a click from
        // either of them.
        player2.openInventory(gameInventory);

        player1.sendMessage(ChatColor.GREEN + "Game started! You are X (Red)");
        player2.sendMessage(ChatColor.GREEN + "Game started! You are O (Blue)");

        // Play sound
        player1.playSound(player1.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        player2.playSound(player2.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }

    /**
     * The slot is a raw inventory slot; anything outside the nine board slots, such as a border or
     * an indicator, maps to -1 and is ignored.
     */
    public void handleClick(Player player, int slot) {
        // This also covers the three-second close delay.
        if (gameEnded || !player.equals(currentPlayer)) {
            return;
        }

        // Convert inventory slot to board position
        int boardPos = getBoardPosition(slot);
        // An occupied cell is rejected here, so clicking an existing mark keeps the same player's
        // turn.
        if (boardPos == -1 || board[boardPos] != ' ') {
            return;
        }

        // Place mark
        char symbol = player.equals(player1) ? 'X' : 'O';
        // The symbol follows identity: player1 is always X and player2 always O.
        board[boardPos] = symbol;

        // Update display
        updateBoardDisplay(slot, player);

        // Check win condition
        if (checkWin(symbol)) {
            // Only the mover's symbol is tested, since only their move could complete a line.
            endGame(player);
        } else if (isBoardFull()) {
            // The full-board test comes after the win test, so a ninth move that completes a line
            // counts as a win, not a draw.
            endGame(null); // Draw
        } else {
            // Switch turns
            currentPlayer = currentPlayer.equals(player1) ? player2 : player1;
            // Indicators and book are redrawn after the flip so both show the new current player.
            updatePlayerIndicators();
            updateInfoBook();

            // Play move sound
            player1.playSound(player1.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player2.playSound(player2.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
        }
    }

    /**
     * Linear scan over the nine slots; slot 39 gives 8, and a slot not in the list gives -1.
     */
    private int getBoardPosition(int inventorySlot) {
        // Map inventory slots to board positions
        // This must list the same slots as setupInventory. The index in this array is the board
        // cell. The grid covers rows 2-4 and columns 1-3, so slot 28 (row 3, column 1) is cell 3.
        int[] gameSlots = {19, 20, 21, 28, 29, 30, 37, 38, 39};
        for (int i = 0; i < gameSlots.length; i++) {
            if (gameSlots[i] == inventorySlot) {
                return i;
            }
        }
        return -1;
    }

    private void updateBoardDisplay(int slot, Player player) {
        ItemStack item;
        ItemMeta meta;

        // The colour comes from who clicked; handleClick has already stored the matching symbol in
        // board.
        if (player.equals(player1)) {
            item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
            meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.RED + "X - " + player1.getName());
        } else {
            item = new ItemStack(Material.BLUE_STAINED_GLASS_PANE);
            meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.BLUE + "O - " + player2.getName());
        }

        meta.setLore(Arrays.asList(ChatColor.GRAY + "Claimed"));
        item.setItemMeta(meta);
        gameInventory.setItem(slot, item);
    }

    /**
     * Tests each of the eight triples in WIN_CONDITIONS; for example X at cells 2, 4 and 6 matches
     * the last diagonal.
     */
    private boolean checkWin(char symbol) {
        for (int[] condition : WIN_CONDITIONS) {
            if (board[condition[0]] == symbol &&
                    board[condition[1]] == symbol &&
                    board[condition[2]] == symbol) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any space means a free cell remains; nine non-space chars mean the board is full.
     */
    private boolean isBoardFull() {
        for (char c : board) {
            if (c == ' ') return false;
        }
        return true;
    }

    private void endGame(Player winner) {
        gameEnded = true;

        // A null winner means a draw, which handleClick passes only when the board fills with no
        // completed line.
        if (winner != null) {
            // We have a winner
            if (isCashGame && economy != null) {
                // The winner receives both stakes, so 20.0 each pays 40.0; start already withdrew
                // the stakes, so nothing is taken from the loser here.
                double totalPot = betAmount * 2;
                economy.depositPlayer(winner, totalPot);
                winner.sendMessage(ChatColor.GREEN + "You won the pot of $" + totalPot + "!");

                Player loser = winner.equals(player1) ? player2 : player1;
                loser.sendMessage(ChatColor.RED + "You lost your bet of $" + betAmount + "!");
                loser.sendMessage(ChatColor.YELLOW + winner.getName() + " won the pot of $" + totalPot);
            } else {
                winner.sendMessage(ChatColor.GREEN + "You won the game!");
                Player loser = winner.equals(player1) ? player2 : player1;
                loser.sendMessage(ChatColor.RED + "You lost the game!");
            }

            // Play win sound
            winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            Player loser = winner.equals(player1) ? player2 : player1;
            loser.playSound(loser.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        } else {
            // Draw - refund bets if cash game
            if (isCashGame && economy != null) {
                // Refund both players
                economy.depositPlayer(player1, betAmount);
                // Each stake goes back to its owner, undoing the two withdrawals made in start.
                economy.depositPlayer(player2, betAmount);

                player1.sendMessage(ChatColor.YELLOW + "Game drawn! Your bet of $" + betAmount + " has been returned.");
                player2.sendMessage(ChatColor.YELLOW + "Game drawn! Your bet of $" + betAmount + " has been returned.");
            } else {
                player1.sendMessage(ChatColor.YELLOW + "Game drawn!");
                player2.sendMessage(ChatColor.YELLOW + "Game drawn!");
            }

            // Play draw sound
            player1.playSound(player1.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 0.5f);
            player2.playSound(player2.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 0.5f);
        }

        // Schedule inventory close and cleanup
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            player1.closeInventory();
            player2.closeInventory();
            cleanup();
        }, 60L);
    }

    /**
     * Reached from a failed start and from the delayed close in endGame; it only delegates to
     * plugin.endSession.
     */
    public void cleanup() {
        plugin.endSession(this);
    }

    // Check if this inventory belongs to this game session
    public boolean isGameInventory(Inventory inventory) {
        return inventory.equals(gameInventory);
    }

    public Player getPlayer1() {
        return player1;
    }

    public Player getPlayer2() {
        return player2;
    }
}
