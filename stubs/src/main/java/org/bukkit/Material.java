// Stand-in for Bukkit's Material: the item types the plug-in uses.
package org.bukkit;

public enum Material {
    AIR, BARRIER, BLUE_STAINED_GLASS_PANE, BLUE_WOOL, BOOK, EMERALD, GOLD_INGOT,
    GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, RED_WOOL, WHITE_STAINED_GLASS_PANE
}
