// The start: a stand-in for the host's part in loading the mod. It marks mods loaded, constructs
// the @Mod class as Forge does, posts its config loading events, then, as the game reading a data
// pack, writes every file that torsarel_api serves into the game folder.
package launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.torsarel.torsarel_api.torsarel_api_main;
import org.torsarel.torsarel_plugins_for_abandoned_city_buildings.Torsarel_plugins_for_abandoned_city_buildings;

public class Launcher {
    public static Path gameDir;

    public static void main(String[] args) throws Exception {
        FMLJavaModLoadingContext context = construct(Path.of(args[0]), torsarel_api_main.MODID);
        postConfigEvents(context);
        for (Map.Entry<String, String> file : torsarel_api_main.getDataPack().entrySet()) {
            Path path = gameDir.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
            System.out.println("written: " + path);
        }
    }

    /** Marks the mod and the given others loaded, and constructs the mod's class. */
    public static FMLJavaModLoadingContext construct(Path dir, String... otherMods) throws ReflectiveOperationException {
        gameDir = dir;
        Class<?> modClass = Torsarel_plugins_for_abandoned_city_buildings.class;
        String modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().setLoaded(Stream.concat(Stream.of(modId), Stream.of(otherMods)).toList());
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin(modId);
        modClass.getConstructor().newInstance();
        return context;
    }

    public static void postConfigEvents(FMLJavaModLoadingContext context) {
        context.getConfigs().forEach(config -> context.getModEventBus().post(new ModConfigEvent.Loading(config)));
    }
}
