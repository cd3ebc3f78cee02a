// Stand-in for Bukkit's static entry point to the server; it hands each call to the stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInInventory;
import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static StandInServer getServer() {
        return server;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    public static Player getPlayer(UUID id) {
        return server.getOnlinePlayer(id);
    }

    /**
     * Only an exact name matches here, case ignored, unlike Bukkit, which also takes an online
     * name starting with it.
     */
    public static Player getPlayer(String name) {
        return server.getOnlinePlayer(name);
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static ServicesManager getServicesManager() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }
}
