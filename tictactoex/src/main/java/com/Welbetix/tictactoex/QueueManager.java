/*
 * Keeps a list of games that players post for others to join, at most one per creator, and shows
 * it as a 54-slot menu whose holder is this object. addToQueue stores a QueueEntry keyed by the
 * creator's UUID, and openQueueGUI lists entries from online creators other than the viewer.
 * handleQueueClick recovers the creator from the clicked item's display name, finds the entry,
 * checks the joiner's balance for cash games, removes the entry and asks the plugin to start the
 * match. Entries stay in the map until joined, removed or cleared.
 */
package com.Welbetix.tictactoex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QueueManager implements InventoryHolder {
    private final TicTacToeX plugin;
    /**
     * One entry per creator UUID; HashMap iteration order decides the order games appear in the
     * menu.
     */
    private final Map<UUID, QueueEntry> queueEntries = new HashMap<>();
    private Inventory currentQueueInventory = null;

    public static class QueueEntry {
        private final UUID creatorUUID;
        private final String creatorName;
        private final boolean isCashGame;
        private final double betAmount;
        /**
         * Set from System.currentTimeMillis when the entry is created.
         */
        private final long timestamp;

        public QueueEntry(UUID creatorUUID, String creatorName, boolean isCashGame, double betAmount) {
            this.creatorUUID = creatorUUID;
            this.creatorName = creatorName;
            this.isCashGame = isCashGame;
            this.betAmount = betAmount;
            this.timestamp = System.currentTimeMillis();
        }

        public UUID getCreatorUUID() { return creatorUUID; }
        public String getCreatorName() { return creatorName; }
        public boolean isCashGame() { return isCashGame; }
        public double getBetAmount() { return betAmount; }
        public long getTimestamp() { return timestamp; }
    }

    public QueueManager(TicTacToeX plugin) {
        this.plugin = plugin;
    }

    @Override
    public Inventory getInventory() {
        return currentQueueInventory;
    }

    public void addToQueue(Player player, boolean isCashGame, double betAmount) {
        // A second post from the same player is refused, so the creator's first terms stand until
        // removed.
        if (queueEntries.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You already have a game in the queue!");
            return;
        }

        QueueEntry entry = new QueueEntry(
                player.getUniqueId(),
                player.getName(),
                isCashGame,
                betAmount
        );

        queueEntries.put(player.getUniqueId(), entry);

        if (isCashGame) {
            player.sendMessage(ChatColor.GREEN + "Your cash game ($" + betAmount + ") has been added to the queue!");
        } else {
            player.sendMessage(ChatColor.GREEN + "Your friendly game has been added to the queue!");
        }
    }

    public void removeFromQueue(UUID playerUUID) {
        queueEntries.remove(playerUUID);
    }

    public boolean isInQueue(UUID playerUUID) {
        return queueEntries.containsKey(playerUUID);
    }

    public QueueEntry getQueueEntry(UUID playerUUID) {
        return queueEntries.get(playerUUID);
    }

    public void openQueueGUI(Player player) {
        // Rebuilt from the map on every open, so the view reflects the queue only as of that
        // moment.
        Inventory queueGUI = Bukkit.createInventory(this, 54,
                ChatColor.DARK_GREEN + "TicTacToe Queue");
        currentQueueInventory = queueGUI;

        int slot = 0;
        for (QueueEntry entry : queueEntries.values()) {
            // Slots 0-44 hold games and the bottom row is kept for the info book at 49 and the
            // close button at 53, so at most 45 games show.
            if (slot >= 45) break;

            // The viewer's own game is hidden; skipped entries don't use a slot, because slot only
            // advances in setItem below.
            if (entry.getCreatorUUID().equals(player.getUniqueId())) continue;

            Player creator = Bukkit.getPlayer(entry.getCreatorUUID());
            // Offline creators are left out of the view, but their entries stay in the map.
            if (creator == null || !creator.isOnline()) continue;

            ItemStack item;
            ItemMeta meta;

            if (entry.isCashGame()) {
                item = new ItemStack(Material.GOLD_INGOT);
                meta = item.getItemMeta();
                // The creator name must come before the "'s" suffix, because handleQueueClick
                // reads the creator back out of this display name; the friendly item uses the same
                // pattern.
                meta.setDisplayName(ChatColor.GOLD + entry.getCreatorName() + "'s Cash Game");
                meta.setLore(Arrays.asList(
                        ChatColor.YELLOW + "Bet Amount: $" + entry.getBetAmount(),
                        ChatColor.GRAY + "Type: Cash Game",
                        "",
                        ChatColor.GREEN + "Click to join!"
                ));
            } else {
                item = new ItemStack(Material.EMERALD);
                meta = item.getItemMeta();
                meta.setDisplayName(ChatColor.GREEN + entry.getCreatorName() + "'s Friendly Game");
                meta.setLore(Arrays.asList(
                        ChatColor.GRAY + "Type: Friendly Game",
                        ChatColor.YELLOW + "No money involved",
                        "",
                        ChatColor.GREEN + "Click to join!"
                ));
            }

            item.setItemMeta(meta);
            queueGUI.setItem(slot++, item);
        }

        // Info item
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.AQUA + "Queue Information");
        // slot ends as the count of listed games, so three listed games show 3 and none shows
        // None.
        infoMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "Available games: " + (slot > 0 ? slot : "None"),
                "",
                ChatColor.YELLOW + "Click on a game to join!",
                ChatColor.GRAY + "Use /tictactoe queue to add your own game"
        ));
        info.setItemMeta(infoMeta);
        queueGUI.setItem(49, info);

        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        closeMeta.setDisplayName(ChatColor.RED + "Close");
        close.setItemMeta(closeMeta);
        queueGUI.setItem(53, close);

        player.openInventory(queueGUI);
    }

    public void handleQueueClick(Player player, Inventory inventory, int slot) {
        ItemStack clicked = inventory.getItem(slot);
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Close requires both the slot and the barrier material to match.
        if (slot == 53 && clicked.getType() == Material.BARRIER) {
            player.closeInventory();
            return;
        }

        if (clicked.getType() == Material.GOLD_INGOT || clicked.getType() == Material.EMERALD) {
            String displayName = clicked.getItemMeta().getDisplayName();
            // Colour codes are stripped and the text before the first "'s" is kept, so
            // "PlayerOne's Cash Game" gives "PlayerOne".
            String creatorName = ChatColor.stripColor(displayName).split("'s")[0];

            // The creator is resolved by that name, and the entry is then found by the resolved
            // player's UUID.
            Player creator = Bukkit.getPlayer(creatorName);
            if (creator == null || !creator.isOnline()) {
                player.sendMessage(ChatColor.RED + "That player is no longer online!");
                player.closeInventory();
                return;
            }

            // The entry may have been joined or removed since this menu was built.
            QueueEntry entry = queueEntries.get(creator.getUniqueId());
            if (entry == null) {
                player.sendMessage(ChatColor.RED + "That game is no longer available!");
                player.closeInventory();
                return;
            }

            // Check if player has enough money for cash game
            if (entry.isCashGame() && plugin.getEconomy() != null) {
                if (!plugin.getEconomy().has(player, entry.getBetAmount())) {
                    player.sendMessage(ChatColor.RED + "You don't have enough money for this game!");
                    return;
                }
            }

            // Start the game
            player.closeInventory();
            // Removed before the game starts, so a later click on a stale copy of the menu finds
            // no entry.
            queueEntries.remove(creator.getUniqueId());
            plugin.startGameFromQueue(creator, player, entry.getBetAmount());
        }
    }

    public boolean isQueueInventory(Inventory inventory) {
        // Matches any inventory whose holder is a QueueManager.
        return inventory != null && inventory.getHolder() instanceof QueueManager;
    }

    public Map<UUID, QueueEntry> getQueueEntries() {
        // Returns the live map, so changes made through it change the queue itself.
        return queueEntries;
    }

    public void clearQueue() {
        queueEntries.clear();
    }
}
