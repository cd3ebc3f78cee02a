/*
 * Shows an inviter a 27-slot menu to choose between a cash and a friendly match against a target,
 * and routes the choice back to the plugin. openGameTypeGUI stores an inviter-to-target UUID
 * pairing and opens the menu with this object as its holder, which is how isGameTypeInventory
 * recognises it. handleGameTypeClick looks up that pairing, then cancels, hands off to
 * plugin.awaitCashAmount for a bet typed in chat, or calls plugin.sendGameInvite with a bet of 0.
 * Cancel, either game choice and an offline target each remove the pairing, while a cash click
 * with no economy leaves it in place.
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

public class GameTypeGUI implements InventoryHolder {
    private final TicTacToeX plugin;
    /**
     * Keyed by the inviter's UUID, so opening a second menu for the same inviter replaces the
     * earlier target.
     */
    private final Map<UUID, UUID> pendingGameTypeSelection = new HashMap<>(); // inviter -> target
    /**
     * Replaced on each openGameTypeGUI call; getInventory returns whichever menu was opened last.
     */
    private Inventory currentGameTypeInventory = null;

    public GameTypeGUI(TicTacToeX plugin) {
        this.plugin = plugin;
    }

    @Override
    public Inventory getInventory() {
        return currentGameTypeInventory;
    }

    public void openGameTypeGUI(Player inviter, Player target) {
        // Passing this as holder lets isGameTypeInventory identify the menu by holder type rather
        // than by title.
        Inventory gui = Bukkit.createInventory(this, 27, ChatColor.DARK_PURPLE + "Select Game Type");
        currentGameTypeInventory = gui;

        // Cash game option
        ItemStack cashGame = new ItemStack(Material.GOLD_INGOT);
        ItemMeta cashMeta = cashGame.getItemMeta();
        cashMeta.setDisplayName(ChatColor.GOLD + "Cash Game");
        cashMeta.setLore(Arrays.asList(
                ChatColor.YELLOW + "Play for money!",
                ChatColor.GRAY + "Requires Vault economy",
                ChatColor.GRAY + "You'll be asked to enter bet amount",
                "",
                ChatColor.GREEN + "Click to select!"
        ));
        cashGame.setItemMeta(cashMeta);
        gui.setItem(11, cashGame);

        // Friendly game option
        ItemStack friendlyGame = new ItemStack(Material.EMERALD);
        ItemMeta friendlyMeta = friendlyGame.getItemMeta();
        friendlyMeta.setDisplayName(ChatColor.GREEN + "Friendly Game");
        friendlyMeta.setLore(Arrays.asList(
                ChatColor.YELLOW + "Play for fun!",
                ChatColor.GRAY + "No money involved",
                ChatColor.GRAY + "Just a casual match",
                "",
                ChatColor.GREEN + "Click to select!"
        ));
        friendlyGame.setItemMeta(friendlyMeta);
        gui.setItem(15, friendlyGame);

        // Info item
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.AQUA + "Playing against: " + target.getName());
        infoMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "Choose a game type above",
                "",
                ChatColor.YELLOW + "Cash Game: " + ChatColor.WHITE + "Play for money",
                ChatColor.YELLOW + "Friendly Game: " + ChatColor.WHITE + "Play for fun"
        ));
        info.setItemMeta(infoMeta);
        gui.setItem(13, info);

        // Cancel button
        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(ChatColor.RED + "Cancel");
        cancelMeta.setLore(Arrays.asList(ChatColor.GRAY + "Close this menu"));
        cancel.setItemMeta(cancelMeta);
        gui.setItem(22, cancel);

        // The pairing is stored before the menu opens, so the first click already finds the
        // target.
        pendingGameTypeSelection.put(inviter.getUniqueId(), target.getUniqueId());
        inviter.openInventory(gui);
    }

    public void handleGameTypeClick(Player player, Inventory inventory, int slot) {
        ItemStack clicked = inventory.getItem(slot);
        // Clicks on empty slots stop here, before the pairing lookup.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        UUID targetUUID = pendingGameTypeSelection.get(player.getUniqueId());
        // No pairing means this player has no pending choice, so the click does nothing.
        if (targetUUID == null) return;

        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            player.sendMessage(ChatColor.RED + "Target player is no longer online!");
            player.closeInventory();
            pendingGameTypeSelection.remove(player.getUniqueId());
            return;
        }

        // Each branch tests both slot and material, so only a click on the expected item acts.
        if (slot == 22 && clicked.getType() == Material.BARRIER) {
            // Cancel
            player.closeInventory();
            pendingGameTypeSelection.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Game invite cancelled");
            return;
        }

        if (slot == 11 && clicked.getType() == Material.GOLD_INGOT) {
            // Cash game - ask for amount
            if (plugin.getEconomy() == null) {
                player.sendMessage(ChatColor.RED + "Economy system not available!");
                return;
            }

            player.closeInventory();
            player.sendMessage(ChatColor.GREEN + "Enter bet amount in chat (type amount or 'cancel'):");
            // The bet is entered in chat, not in this menu; the pairing is dropped right after the
            // hand-off.
            plugin.awaitCashAmount(player, target);
            pendingGameTypeSelection.remove(player.getUniqueId());
        }

        if (slot == 15 && clicked.getType() == Material.EMERALD) {
            // Friendly game
            player.closeInventory();
            pendingGameTypeSelection.remove(player.getUniqueId());
            // The friendly choice passes a bet of 0; in GameSession, setBetAmount treats only
            // amounts above zero as a cash game.
            plugin.sendGameInvite(player, target, 0);
        }
    }

    public boolean isGameTypeInventory(Inventory inventory) {
        // Matches any inventory whose holder is a GameTypeGUI, not only this instance's latest
        // menu.
        return inventory != null && inventory.getHolder() instanceof GameTypeGUI;
    }

    public void removeSelection(UUID playerUUID) {
        pendingGameTypeSelection.remove(playerUUID);
    }

    public boolean hasSelection(UUID playerUUID) {
        return pendingGameTypeSelection.containsKey(playerUUID);
    }
}
