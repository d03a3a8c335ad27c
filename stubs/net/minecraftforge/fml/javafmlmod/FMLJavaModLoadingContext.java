// Stand-in for Forge's FMLJavaModLoadingContext (plain): the mod being constructed, its event bus
// and the configs registered for it.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final String modId;
    private final EventBus modEventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    // Called by the host before it constructs the mod's class.
    public static FMLJavaModLoadingContext begin(String modId) {
        current = new FMLJavaModLoadingContext(modId);
        return current;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public EventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig() {
        configs.add(new ModConfig(modId));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
