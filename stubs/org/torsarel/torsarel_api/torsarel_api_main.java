// Stand-in for the torsarel_api mod, written from its plug-in's calls: config files in the game
// folder's config/, the registered plug-ins, and the data-pack files that they generate.
package org.torsarel.torsarel_api;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import launcher.Launcher;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class torsarel_api_main {
    public static final String MODID = "torsarel_api";
    // Each value list is [type, description, default, min, max], as the plug-ins write theirs.
    private static final Map<String, List<Object>> SETTINGS = new LinkedHashMap<>();
    // Current config values, keyed "modId:name".
    private static final Map<String, Object> values = new HashMap<>();
    // Registered plug-ins: modId to main class name.
    private static final Map<String, String> mods = new LinkedHashMap<>();

    static {
        SETTINGS.put("debugMode", Arrays.asList(Boolean.class, "Print the debug log of torsarel_api and its plug-ins.", false, null, null));
        SETTINGS.put("language", Arrays.asList(String.class, "Language of config descriptions: en_us, ru_ru or it_it.", "en_us", null, null));
    }

    public static int getVersion() {
        return 2;
    }

    public static Object getValue(String key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("unknown config entry " + key);
        }
        return values.get(key);
    }

    public static boolean isDebugMode() {
        return (Boolean) load(MODID, MODID, SETTINGS).get("debugMode");
    }

    public static String getLanguage() {
        return (String) load(MODID, MODID, SETTINGS).get("language");
    }

    public static void createConfig(String modId, String configName, FMLJavaModLoadingContext context, Map<String, List<Object>> params) {
        load(modId, configName, params);
        context.registerConfig();
    }

    public static void registerMod(String modId, String mainClass) {
        mods.put(modId, mainClass);
    }

    /**
     * Writes config/<configName>.toml with each entry's description and, where the entry is
     * missing, its default; reads it back. An integer outside min..max or a value of the wrong
     * type takes its default.
     */
    private static Map<String, Object> load(String modId, String configName, Map<String, List<Object>> params) {
        Path dir = Launcher.gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> read = new LinkedHashMap<>();
        try (CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(configName + ".toml")).preserveInsertionOrder().sync().build()) {
            file.load();
            params.forEach((name, param) -> {
                Object value = file.get(name);
                Integer min = (Integer) param.get(3);
                Integer max = (Integer) param.get(4);
                if (!((Class<?>) param.get(0)).isInstance(value) || (min != null && ((Integer) value < min || (Integer) value > max))) {
                    value = param.get(2);
                }
                file.set(name, value);
                file.setComment(name, " " + param.get(1));
                values.put(modId + ":" + name, value);
                read.put(name, value);
            });
            file.save();
        }
        return read;
    }

    /**
     * The data pack that the game reads: for each registered plug-in, each file of its resource
     * directories that it listens to, as data/<modId>/<file> with the text of its getJson.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getDataPack() throws ReflectiveOperationException {
        Map<String, String> files = new LinkedHashMap<>();
        for (Map.Entry<String, String> mod : mods.entrySet()) {
            Class<?> main = Class.forName(mod.getValue());
            for (String dir : (List<String>) main.getMethod("getResources").invoke(null)) {
                for (String file : (List<String>) main.getMethod("handleResource", String.class).invoke(null, dir)) {
                    if ((Boolean) main.getMethod("isResourceListened", String.class).invoke(null, file)) {
                        files.put("data/" + mod.getKey() + "/" + file, (String) main.getMethod("getJson", String.class).invoke(null, file));
                    }
                }
            }
        }
        return files;
    }
}
