// Stand-in for a player on the server: what the player is sent, shown and hears is printed.
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {
    private final String name;
    private final UUID id;
    private final PrintStream out;
    boolean online = true;
    StandInInventory open;

    StandInPlayer(String name, PrintStream out) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Only inventories from Bukkit.createInventory fit this cast; Bukkit accepts any
        // Inventory.
        open = (StandInInventory) inventory;
        look();
        return new InventoryView() {
        };
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            out.println("[" + name + "] closes " + ChatColor.stripColor(open.title));
            open = null;
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[" + name + "] hears " + sound);
    }

    @Override
    public Location getLocation() {
        // An empty Location here, unlike Bukkit's player position.
        return new Location();
    }

    void look() {
        if (open == null) {
            out.println("[" + name + "] has no inventory open");
            return;
        }
        out.println("[" + name + "] opens " + ChatColor.stripColor(open.title));
        for (int slot = 0; slot < open.size(); slot++) {
            ItemStack item = open.getItem(slot);
            String itemName = item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
            if (itemName != null && !itemName.isBlank()) {
                StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " " + itemName);
                for (String lore : item.getItemMeta().getLore()) {
                    line.append(" | ").append(ChatColor.stripColor(lore));
                }
                out.println(line);
            }
        }
    }
}
