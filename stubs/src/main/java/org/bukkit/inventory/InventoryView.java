// Stand-in for Bukkit's InventoryView; the plug-in ignores it, so it holds nothing.
package org.bukkit.inventory;

public interface InventoryView {
}
