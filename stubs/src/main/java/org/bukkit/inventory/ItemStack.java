// Stand-in for Bukkit's ItemStack: a type and a copy-on-read meta with a name and lore.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta(null, new ArrayList<>());

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * Every type, AIR too, gets a meta here, and unset lore is an empty list; Bukkit gives null
     * for both.
     */
    public ItemMeta getItemMeta() {
        return new Meta(meta.getDisplayName(), meta.getLore());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = new Meta(itemMeta.getDisplayName(), itemMeta.getLore());
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;

        Meta(String displayName, List<String> lore) {
            this.displayName = displayName;
            this.lore = new ArrayList<>(lore);
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = new ArrayList<>(lore);
        }

        @Override
        public List<String> getLore() {
            return new ArrayList<>(lore);
        }
    }
}
