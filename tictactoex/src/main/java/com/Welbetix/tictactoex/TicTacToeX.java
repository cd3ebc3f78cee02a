package com.Welbetix.tictactoex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: runs /tictactoe, keeps invites, awaited bets and running games, and hands clicks in
 * its menus and boards to GameTypeGUI, QueueManager and GameSession.
 */
public class TicTacToeX extends JavaPlugin implements Listener, CommandExecutor {
    private Economy economy;
    private GameTypeGUI gameTypeGUI;
    private QueueManager queueManager;
    private final List<GameSession> sessions = new ArrayList<>();
    /**
     * Maps the invited player to the invite; a later invite to the same player replaces it.
     */
    private final Map<UUID, Invite> pendingInvites = new HashMap<>();
    /**
     * Set when Cash Game is chosen. It is cleared by "cancel", by the target going offline, or by
     * an accepted amount. A bad amount leaves it in place.
     */
    private final Map<UUID, UUID> awaitingCashAmount = new HashMap<>(); // inviter -> target

    /**
     * A betAmount of 0 means a friendly game.
     */
    private record Invite(UUID inviterUUID, double betAmount) {
    }

    @Override
    public void onEnable() {
        // Without a Vault economy the plug-in still runs, with friendly games only.
        economy = Bukkit.getServicesManager().load(Economy.class);
        if (economy == null) {
            getLogger().warning("No Vault economy found - cash games are disabled");
        }

        gameTypeGUI = new GameTypeGUI(this);
        queueManager = new QueueManager(this);
        Bukkit.getPluginManager().registerEvents(this, this);
        // The command must be declared in plugin.yml; otherwise getCommand returns null.
        getCommand("tictactoe").setExecutor(this);
    }

    public Economy getEconomy() {
        return economy;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can play TicTacToe!");
            return true;
        }
        Player player = (Player) sender;
        if (args.length == 0) {
            return false; // shows the usage from plugin.yml
        }

        switch (args[0].toLowerCase()) {
            case "accept":
                acceptInvite(player);
                break;
            case "queue":
                queueGame(player, args.length > 1 ? args[1] : null);
                break;
            case "join":
                queueManager.openQueueGUI(player);
                break;
            case "leave":
                if (queueManager.isInQueue(player.getUniqueId())) {
                    queueManager.removeFromQueue(player.getUniqueId());
                    player.sendMessage(ChatColor.YELLOW + "Your game has been removed from the queue");
                } else {
                    player.sendMessage(ChatColor.RED + "You don't have a game in the queue!");
                }
                break;
            default:
                // Any other first word is taken as a player name. So a player named accept, queue,
                // join or leave can't be invited this way.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null || !target.isOnline()) {
                    player.sendMessage(ChatColor.RED + "Player " + args[0] + " is not online!");
                } else if (target.equals(player)) {
                    player.sendMessage(ChatColor.RED + "You can't play against yourself!");
                } else {
                    gameTypeGUI.openGameTypeGUI(player, target);
                }
        }
        return true;
    }

    /**
     * No amount lists a friendly game; an amount lists a cash game the player can pay for now.
     */
    private void queueGame(Player player, String amount) {
        // A missing amount gives 0 (friendly). A text that is not a number, or is not above 0,
        // also gives 0 and is rejected below. For example, "queue -5" and "queue abc" both fail.
        double bet = amount == null ? 0 : parseBet(amount);
        if (amount != null) {
            if (bet <= 0) {
                player.sendMessage(ChatColor.RED + "Invalid bet amount: " + amount);
                return;
            }
            if (economy == null) {
                player.sendMessage(ChatColor.RED + "Economy system not available!");
                return;
            }
            if (!economy.has(player, bet)) {
                player.sendMessage(ChatColor.RED + "You don't have enough money for that bet!");
                return;
            }
        }
        // bet > 0 marks a cash game. "queue 20" lists a cash game of 20.0; "queue" lists a
        // friendly one.
        queueManager.addToQueue(player, bet > 0, bet);
    }

    /**
     * Returns the amount typed, or 0 when it is not a number above 0.
     */
    private double parseBet(String text) {
        try {
            double amount = Double.parseDouble(text);
            // "NaN" compares false here, so it gives 0.
            return amount > 0 ? amount : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void awaitCashAmount(Player inviter, Player target) {
        // One awaited amount per inviter. A new request replaces the earlier target.
        awaitingCashAmount.put(inviter.getUniqueId(), target.getUniqueId());
    }

    /**
     * A bet of 0 invites to a friendly game.
     */
    public void sendGameInvite(Player inviter, Player target, double bet) {
        pendingInvites.put(target.getUniqueId(), new Invite(inviter.getUniqueId(), bet));
        // The double is printed as is, so a bet of 50 shows as "$50.0".
        String game = bet > 0 ? "a cash game ($" + bet + ")" : "a friendly game";
        inviter.sendMessage(ChatColor.GREEN + "You invited " + target.getName() + " to " + game + "!");
        target.sendMessage(ChatColor.GREEN + inviter.getName() + " invited you to " + game + " of TicTacToe!");
        target.sendMessage(ChatColor.YELLOW + "Type /tictactoe accept to play");
    }

    private void acceptInvite(Player player) {
        // Removed before any check, so an accept that fails because the inviter is offline also
        // drops the invite.
        Invite invite = pendingInvites.remove(player.getUniqueId());
        if (invite == null) {
            player.sendMessage(ChatColor.RED + "You have no pending game invite!");
            return;
        }
        Player inviter = Bukkit.getPlayer(invite.inviterUUID());
        if (inviter == null || !inviter.isOnline()) {
            player.sendMessage(ChatColor.RED + "The player who invited you is no longer online!");
            return;
        }
        // An accepted invite starts the same way as a game taken from the queue; the inviter is X.
        startGameFromQueue(inviter, player, invite.betAmount());
    }

    /**
     * The session is kept before start(), because start() ends it at once when a bet can't be paid.
     */
    public void startGameFromQueue(Player creator, Player joiner, double bet) {
        GameSession session = new GameSession(this, creator, joiner, economy);
        session.setBetAmount(bet);
        sessions.add(session);
        session.start();
    }

    public void endSession(GameSession session) {
        sessions.remove(session);
    }

    /**
     * No item can be taken out of the plug-in's menus or boards; a click inside one is handed on.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        Inventory top = event.getInventory();
        // Clicks in the player's own inventory are cancelled as well, so nothing can be moved into
        // the menu. Only clicks inside the menu reach a handler.
        boolean inside = top.equals(event.getClickedInventory());

        if (gameTypeGUI.isGameTypeInventory(top)) {
            event.setCancelled(true);
            if (inside) {
                gameTypeGUI.handleGameTypeClick(player, top, event.getSlot());
            }
        } else if (queueManager.isQueueInventory(top)) {
            event.setCancelled(true);
            if (inside) {
                queueManager.handleQueueClick(player, top, event.getSlot());
            }
        } else {
            // The first session owning the board handles the click, and the loop stops there.
            for (GameSession session : sessions) {
                if (session.isGameInventory(top)) {
                    event.setCancelled(true);
                    if (inside) {
                        session.handleClick(player, event.getSlot());
                    }
                    return;
                }
            }
        }
    }

    /**
     * The next chat line of a player asked for a bet is taken as the bet and not broadcast.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID targetUUID = awaitingCashAmount.get(player.getUniqueId());
        if (targetUUID == null) {
            return;
        }
        // Every line from an asked player is hidden, including "cancel" and invalid amounts.
        event.setCancelled(true);

        String message = event.getMessage().trim();
        if (message.equalsIgnoreCase("cancel")) {
            awaitingCashAmount.remove(player.getUniqueId());
            player.sendMessage(ChatColor.YELLOW + "Game invite cancelled");
            return;
        }

        // Checked before the amount, so an offline target ends the wait even when the number is
        // valid.
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            awaitingCashAmount.remove(player.getUniqueId());
            player.sendMessage(ChatColor.RED + "Target player is no longer online!");
            return;
        }

        // A bad amount keeps the player asked, so the next line is tried again.
        double bet = parseBet(message);
        if (bet <= 0) {
            player.sendMessage(ChatColor.RED + "Invalid amount! Enter a number above 0, or 'cancel'");
            return;
        }
        // Only the inviter's balance is checked here. economy is set once in onEnable, and the
        // menu calls awaitCashAmount only after finding it non-null.
        if (!economy.has(player, bet)) {
            player.sendMessage(ChatColor.RED + "You don't have enough money for that bet!");
            return;
        }
        awaitingCashAmount.remove(player.getUniqueId());
        sendGameInvite(player, target, bet);
    }
}
