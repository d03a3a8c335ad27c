/*
 * Builds worldgen and loot-table JSON for five abandoned-building structures at runtime, with
 * every tunable value read from a config hosted by the torsarel_api mod. The constructor fills
 * three translation maps, checks for the API, looks up its getValue method by reflection, then
 * declares the config entries and registers the mod with the API. onConfigLoaded later copies the
 * global switches and the language from that config into static fields. The static methods form a
 * lookup chain: getResources lists resource directories, handleResource expands a directory into
 * file paths, isResourceListened tests one path, and getJson returns that file's content.
 * Structure, structure set and template pool JSON is generated on each call from the current
 * config and static fields, while loot tables are stored strings that the setters can replace.
 */
package org.torsarel.torsarel_plugins_for_abandoned_city_buildings;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.torsarel.torsarel_api.Torsarel_api;
import org.torsarel.torsarel_api.torsarel_api_main;
import org.slf4j.Logger;

/**
 * Construction fails with a RuntimeException when torsarel_api is absent. Every value this class
 * generates is read through that API's config, so there is no fallback path.
 */
@Mod(Torsarel_plugins_for_abandoned_city_buildings.MODID)
public class Torsarel_plugins_for_abandoned_city_buildings {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "torsarel_plugins_for_abandoned_city_buildings";
    /**
     * Namespace for every generated resource id, for the config passed to createConfig and
     * registerMod, and the prefix of every key sent to getValue, e.g.
     * "postapocalypse_structures:RedHouseSpacing".
     */
    public static final String originalMODID = "postapocalypse_structures";
    /**
     * Config name passed to torsarel_api_main.createConfig together with originalMODID.
     */
    public static final String configName = "ApocalypseStructuresAbandonedCityBuildings";
    /**
     * Fully qualified name of this class as a string, handed to torsarel_api_main.registerMod.
     */
    public static final String modMainFile = "org.torsarel.torsarel_plugins_for_abandoned_city_buildings.Torsarel_plugins_for_abandoned_city_buildings";
    /**
     * Stays null until SetStructuresRotation wraps a value in an Optional; nothing else in this
     * class assigns it.
     */
    public static Optional<Integer> structuresRotation;
    // Directly reference a slf4j logger
    private static final Gson GSON = new Gson();
    /**
     * Shared logger for every message in this class; most calls are gated on debugMode.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Set from Torsarel_api.getAPI() in the constructor; stays null when the API mod is loaded but
     * getAPI returns null.
     */
    public static Object TorsarelAPInstance = null;
    /**
     * Reflected handles on the API instance's class, filled only when TorsarelAPInstance is
     * non-null. getValue takes one String argument and backs every getValueMethod call.
     */
    public static Method getVersion = null;
    public static Method getValue = null;
    /**
     * Starts true, so the constructor's logging runs before any config exists; onConfigLoaded
     * replaces it with the API's debug flag.
     */
    public static boolean debugMode = true;
    /**
     * Turned on only when the API reports version 2 or higher; without it createStructureJson
     * always writes minecraft:jigsaw whatever useNewStructuresType says.
     */
    public static boolean useNewStructuresTypeAllowed = false;
    /**
     * When true and useNewStructuresTypeAllowed, createStructureJson writes customStructureType
     * instead of minecraft:jigsaw as the structure type. onConfigLoaded overwrites it from
     * "UseCustomStructureType".
     */
    public static boolean useNewStructuresType = true;
    /**
     * Structure type id written by createStructureJson when both useNewStructuresType and
     * useNewStructuresTypeAllowed are true.
     */
    public static String customStructureType = "torsarel_api:torsarel_structures_extra";


    /**
     * Master switch, the negation of the "DisableStructures" config entry; when false every
     * structure JSON from getJson gets an empty biome list.
     */
    public static boolean spawnStructures = true;
    /**
     * Mirrors "EnableTemplateStructures"; in getJson it gates only the brick building structure,
     * on top of spawnStructures.
     */
    public static boolean spawnTemplateStructures = true;

    /**
     * Template locations placed into each template pool element by createTemplatePoolJson; the
     * Set* methods replace them, and getJson reads the current value on every call.
     */
    public static String redHouseStructureName = "postapocalypse_structures:red_house";
    public static String abandonedBrickHouseStructureName = "postapocalypse_structures:abandoned_brick_house";
    public static String redMansionStructureName = "postapocalypse_structures:red_mansion";
    public static String yellowHouseStructureName = "postapocalypse_structures:yellow_house";
    public static String brickBuildingStructureName = "postapocalypse_structures:brick_building";

    /**
     * Chest loot table returned verbatim by getJson for "loot_tables/chests/cobwebs.json". Its
     * three pools each roll once, so one opened chest draws one entry from each pool, weighted by
     * "weight". SetCobwebJson can replace the whole string.
     */
    public static String cobwebsLootTableJson = """
            {
              "type": "minecraft:chest",
              "pools": [
                {
                  "rolls": 1,
                  "entries": [
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:cobweb",
                      "weight": 6,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 4,
                            "max": 27
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:iron_ingot",
                      "weight": 3,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 4
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:leather",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 7
                          }
                        }
                      ]
                    }
                  ]
                },
                {
                  "rolls": 1,
                  "entries": [
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:cobweb",
                      "weight": 2,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 1,
                            "max": 30
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:copper_ingot",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 21
                          }
                        }
                      ]
                    }
                  ]
                },
                {
                  "rolls": 1,
                  "entries": [
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:cobweb",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 4,
                            "max": 23
                          }
                        }
                      ]
                    }
                  ]
                }
              ],
              "random_sequence": "postapocalypse_structures:chests/cobwebs"
            }
            """;
    /**
     * Returned verbatim for "loot_tables/chests/food.json"; its single pool rolls between 1 and 3
     * times. SetFoodJson replaces it.
     */
    public static String foodLootTableJson = """
            {
              "type": "minecraft:chest",
              "pools": [
                {
                  "rolls": {
                    "min": 1,
                    "max": 3
                  },
                  "entries": [
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:rotten_flesh",
                      "weight": 2,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 1,
                            "max": 7
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:potato",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 5
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:apple",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 3
                          }
                        }
                      ]
                    },
                    {
                      "type": "minecraft:item",
                      "name": "minecraft:mushroom_stew",
                      "weight": 1,
                      "functions": [
                        {
                          "function": "set_count",
                          "count": {
                            "min": 0,
                            "max": 1
                          }
                        }
                      ]
                    }
                  ]
                }
              ],
              "random_sequence": "postapocalypse_structures:chests/food"
            }""";
    /**
     * Returned verbatim for "loot_tables/chests/trash.json"; its single pool rolls between 1 and 4
     * times. SetTrashJson replaces it.
     */
    public static String trashLootTableJson = """
            {
               "type": "minecraft:chest",
               "pools": [
                 {
                   "rolls": {
                     "min": 1,
                     "max": 4
                   },
                   "entries": [
                     {
                       "type": "minecraft:item",
                       "name": "minecraft:cobweb",
                       "weight": 7,
                       "functions": [
                         {
                           "function": "set_count",
                           "count": {
                             "min": 7,
                             "max": 17
                           }
                         }
                       ]
                     },
                     {
                       "type": "minecraft:item",
                       "name": "minecraft:paper",
                       "weight": 2,
                       "functions": [
                         {
                           "function": "set_count",
                           "count": {
                             "min": 0,
                             "max": 17
                           }
                         }
                       ]
                     },
                     {
                       "type": "minecraft:item",
                       "name": "minecraft:brown_mushroom",
                       "weight": 1,
                       "functions": [
                         {
                           "function": "set_count",
                           "count": {
                             "min": 1,
                             "max": 3
                           }
                         }
                       ]
                     },
                     {
                       "type": "minecraft:item",
                       "name": "minecraft:string",
                       "weight": 1,
                       "functions": [
                         {
                           "function": "set_count",
                           "count": {
                             "min": 2,
                             "max": 18
                           }
                         }
                       ]
                     }
                   ]
                 }
               ],
               "random_sequence": "postapocalypse_structures:chests/trash"
             }
            """;
    /**
     * Directory prefixes returned by getResources; each one is a path that handleResource expands
     * into file paths.
     */
    public static List<String> listOfResources = List.of(
            "worldgen/structure",
            "worldgen/structure_set",
            "worldgen/template_pool",
            "loot_tables"
    );

    /**
     * Exact file paths isResourceListened accepts; every entry has a matching case in getJson. A
     * new resource needs an entry here, a case in handleResource and a case in getJson.
     */
    public static List<String> listOfResourcesToReturn = List.of(
            "worldgen/structure/redhouse.json",
            "worldgen/structure_set/redhouse.json",
            "worldgen/template_pool/redhouse.json",

            "worldgen/structure/abandoned_brick_house.json",
            "worldgen/structure_set/abandoned_brick_house.json",
            "worldgen/template_pool/abandoned_brick_house.json",

            "worldgen/structure/red_mansion.json",
            "worldgen/structure_set/red_mansion.json",
            "worldgen/template_pool/red_mansion.json",

            "worldgen/structure/yellowhouse.json",
            "worldgen/structure_set/yellowhouse.json",
            "worldgen/template_pool/yellowhouse.json",

            "worldgen/structure/brickbuilding.json",
            "worldgen/structure_set/brickbuilding.json",
            "worldgen/template_pool/brickbuilding.json",

            "loot_tables/chests/cobwebs.json",
            "loot_tables/chests/food.json",
            "loot_tables/chests/trash.json"
    );

    /**
     * Selects the translation map used by getText; unknown values fall back to enTranslations.
     * onConfigLoaded overwrites it from the API.
     */
    public static String language = "en_us";
    /**
     * Language code to key/description map, filled at the end of the constructor. onConfigLoaded
     * empties it again.
     */
    public static final Map<String, Map<String, String>> translations = new HashMap<>();

    /**
     * Per-language descriptions keyed "description0" to "description7"; createConfig reads them
     * through getText.
     */
    public static final Map<String, String> enTranslations = new HashMap<>();
    public static final Map<String, String> ruTranslations = new HashMap<>();
    public static final Map<String, String> itTranslations = new HashMap<>();

    /**
     * Order matters here: the translation maps must be filled before createConfig runs, because
     * createConfig builds its descriptions through getText.
     */
    public Torsarel_plugins_for_abandoned_city_buildings() {
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();

        // Registers this instance on the Forge game event bus, while the config listener goes on
        // the mod event bus.
        MinecraftForge.EVENT_BUS.register(this);
        // onConfigLoaded runs for ModConfigEvent.Loading fired on this mod's event bus.
        context.getModEventBus().addListener(this::onConfigLoaded);
        enTranslations.put("description0", "Config selected language: en_us.");
        enTranslations.put("description1", "Average distance between two neighboring generation attempts.");
        enTranslations.put("description2", "Minimum distance between two neighboring attempts.");
        enTranslations.put("description3", "Defines the list of biomes where this structure can spawn.");
        enTranslations.put("description4", "Turn off all structures?");
        enTranslations.put("description5", "Whether the structure will appear.");
        enTranslations.put("description6", "Include undefined structures. (structures that originally had only a template or the author did not add their appearance)");
        enTranslations.put("description7", "Disables the spawn of the named custom zombie for this structure.");

        ruTranslations.put("description0", "Config selected language: ru_ru.");
        ruTranslations.put("description1", "Среднее расстояние между двумя соседними попытками генерации.");
        ruTranslations.put("description2", "Минимальное расстояние между двумя соседними попытками.");
        ruTranslations.put("description3", "Биомы в которых будут появляться эта структура.");
        ruTranslations.put("description4", "Выключить все структуры?");
        ruTranslations.put("description5", "Будет ли появляться структура.");
        ruTranslations.put("description6", "Включить недобавленные структуры. (структуры у которых изначально была только заготовка или автор не добавил их появление)");
        ruTranslations.put("description7", "Отключает спавн кастомного зомби с именем для этой структуры.");


        itTranslations.put("description0", "Config selected language: it_it.");
        itTranslations.put("description1", "Distanza media tra due tentativi di generazione ravvicinati.");
        itTranslations.put("description2", "Distanza minima tra due tentativi di generazione ravvicinati.");
        itTranslations.put("description3", "Definisce la lista di biomi dove puo generarsi questa struttura.");
        itTranslations.put("description4", "Rimuovere ogni struttura?");
        itTranslations.put("description5", "Definisce se la struttura apparirà.");
        itTranslations.put("description6", "Includere strutture indefinite (Strutture che originalmente erano solo template o che lo sviluppatore non ne ha aggiunto l'apparizione)");
        itTranslations.put("description7", "Disattiva lo spawn dello zombie personalizzato con nome per questa struttura.");


        // Links each language code to its map; getText finds the active map here by the language
        // field.
        translations.put("en_us", enTranslations);
        translations.put("ru_ru", ruTranslations);
        translations.put("it_it", itTranslations);

        // If getAPI returns null, nothing is configured or registered and no error is raised. Only
        // a missing torsarel_api mod aborts loading.
        if (ModList.get().isLoaded("torsarel_api")) {
            // debugMode is still its initial true at this point, so this message is always logged.
            if (debugMode) {
                LOGGER.info("[Abandoned City Buildings API] mod torsarel_api is founded. access to API...");
            }
            // Fetches the API object once; every later config read goes through methods reflected
            // from its runtime class.
            TorsarelAPInstance = Torsarel_api.getAPI();

            // When getAPI returns null, nothing is configured or registered and no error is
            // raised.
            if (TorsarelAPInstance != null) {
                try {
                    // getMethod only finds public methods, including inherited ones; a missing
                    // name throws NoSuchMethodException and aborts construction below.
                    getVersion = TorsarelAPInstance.getClass().getMethod("getVersion");
                    getValue = TorsarelAPInstance.getClass().getMethod("getValue", String.class);
                    // The version is read through the static torsarel_api_main call, not through
                    // the reflected getVersion handle.
                    int apiVersion = torsarel_api_main.getVersion();

                    // Version 2 or above unlocks the custom structure type in createStructureJson;
                    // version 1 keeps minecraft:jigsaw.
                    if (apiVersion >= 2) {
                        useNewStructuresTypeAllowed = true;
                    }
                } catch (NoSuchMethodException e) {
                    // A missing reflected method stops mod construction, with the cause's text in
                    // the message.
                    throw new RuntimeException("[Abandoned City Buildings API] Error: " + e);
                }
                LOGGER.info("[Abandoned City Buildings API] Mod torsarel_plugins_for_abandoned_city_buildings (postapocalypse_structures) is loaded");
                // createConfig must run before registerMod, and both only when the API instance
                // exists.
                createConfig();
                registerMod(context);
            }
        } else {
            // Without torsarel_api the mod refuses to load at all.
            throw new RuntimeException("[Abandoned City Buildings API] mod torsarel_api is not loaded.");
        }
    }

    /**
     * Called on config load; it reacts only when the event's mod id equals MODID and ignores
     * events from other mods.
     */
    public void onConfigLoaded(ModConfigEvent.Loading event) {
        if (event.getConfig().getModId().equals(MODID)) {
            // Empties every translation map. From here on getText finds no entries and returns
            // each key unchanged, e.g. getText("description4") yields "description4".
            translations.clear();
            ruTranslations.clear();
            enTranslations.clear();
            itTranslations.clear();

            // Replaces the initial true with the API's debug setting, so later logging follows the
            // config.
            debugMode = torsarel_api_main.isDebugMode();

            // The config stores a disable flag, so it is negated: "DisableStructures" = true gives
            // spawnStructures = false. Each of these casts needs a Boolean; a null value throws on
            // unboxing.
            spawnStructures = !(Boolean) getValueMethod("DisableStructures");
            spawnTemplateStructures = (Boolean) getValueMethod("EnableTemplateStructures");
            // Only takes effect in createStructureJson when useNewStructuresTypeAllowed is also
            // true.
            useNewStructuresType = (Boolean) getValueMethod("UseCustomStructureType");
            // Switches getText to the configured language; unknown codes fall back to
            // enTranslations.
            language = torsarel_api_main.getLanguage();

            if (debugMode) {
                LOGGER.info("[Abandoned City Buildings API] debug mode enabled (" + MODID + ")");
                LOGGER.info("[Abandoned City Buildings API] Data: spawnStructures: {}, spawnTemplateStructures: {}, language:{}", spawnStructures, spawnTemplateStructures, language);
            }
        }
    }


    /**
     * Declares every config entry this mod reads later through getValueMethod; the key names here
     * must match the strings used in getJson, onConfigLoaded and createStructureSetJson.
     */
    public void createConfig() {
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        // LinkedHashMap keeps the insertion order below when the map is handed to the API.
        Map<String, List<Object>> configParams = new LinkedHashMap<>();

        // Each value lists the value class, the description text, the default, and two more slots
        // that hold 0 and 4096 for Integer entries and null for the others.
        configParams.put("DisableStructures", Arrays.asList(Boolean.class, getText("description4"), false, null, null));
        // This description is passed as a literal key; no translation map has it, so getText
        // returns the English text unchanged.
        configParams.put("UseCustomStructureType", Arrays.asList(Boolean.class, getText("Uses custom Structure type. (custom structure type has more spawn checks and allows bigger cities (size and maxDistance), but may have some generation issues when using /locate or /place)"), true, null, null));
        configParams.put("EnableTemplateStructures", Arrays.asList(Boolean.class, getText("description6"), true, null, null));

        // Each structure gets four entries with one shared prefix: Spawning, Spacing, Separation
        // and Biomes. createStructureSetJson derives the Spacing and Separation keys from that
        // prefix, e.g. "RedHouse" gives "RedHouseSpacing".
        configParams.put("RedHouseSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        // Default spacing 150 and separation 50 for the red house; createStructureSetJson copies
        // these numbers straight into the structure set JSON.
        configParams.put("RedHouseSpacing", Arrays.asList(Integer.class, getText("description1"), 150, 0, 4096));
        configParams.put("RedHouseSeparation", Arrays.asList(Integer.class, getText("description2"), 50, 0, 4096));
        // Biome names are stored without a namespace and are written as given into the structure's
        // "biomes" array.
        configParams.put("RedHouseBiomes", Arrays.asList(List.class, getText("description3"), List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), null, null));


        configParams.put("BrickBuildingSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        configParams.put("BrickBuildingSpacing", Arrays.asList(Integer.class, getText("description1"), 200, 0, 4096));
        configParams.put("BrickBuildingSeparation", Arrays.asList(Integer.class, getText("description2"), 100, 0, 4096));
        configParams.put("BrickBuildingBiomes", Arrays.asList(List.class, getText("description3"), List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), null, null));

        configParams.put("AbandonedBrickHouseSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        configParams.put("AbandonedBrickHouseSpacing", Arrays.asList(Integer.class, getText("description1"), 60, 0, 4096));
        configParams.put("AbandonedBrickHouseSeparation", Arrays.asList(Integer.class, getText("description2"), 15, 0, 4096));
        configParams.put("AbandonedBrickHouseBiomes", Arrays.asList(List.class, getText("description3"), List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), null, null));

        configParams.put("RedMansionSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        configParams.put("RedMansionSpacing", Arrays.asList(Integer.class, getText("description1"), 140, 0, 4096));
        configParams.put("RedMansionSeparation", Arrays.asList(Integer.class, getText("description2"), 70, 0, 4096));
        configParams.put("RedMansionBiomes", Arrays.asList(List.class, getText("description3"), List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), null, null));

        configParams.put("YellowHouseSpawning", Arrays.asList(Boolean.class, getText("description5"), true, null, null));
        configParams.put("YellowHouseSpacing", Arrays.asList(Integer.class, getText("description1"), 131, 0, 4096));
        configParams.put("YellowHouseSeparation", Arrays.asList(Integer.class, getText("description2"), 60, 0, 4096));
        configParams.put("YellowHouseBiomes", Arrays.asList(List.class, getText("description3"), List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), null, null));


        // Dumps the whole parameter map when debug logging is on; at this point debugMode is still
        // its initial true.
        if (debugMode) {
            LOGGER.info("[Abandoned City Buildings API] param list: " + configParams);
        }
        // Hands the entries to the API under originalMODID and configName, so the config is keyed
        // by the source mod id, not by MODID.
        torsarel_api_main.createConfig(originalMODID, configName, context, configParams);
    }

    public void registerMod(FMLJavaModLoadingContext context) {
        // Registers under originalMODID with the class name from modMainFile; the context
        // parameter is not used.
        torsarel_api_main.registerMod(originalMODID, modMainFile);
    }

    /**
     * Looks up a description in the active language, falling back to English for an unknown
     * language and to the key itself for an unknown key. Example: language "it_it" and
     * "description5" give the Italian text, and language "de_de" gives the English one.
     */
    public static String getText(String key) {
        Map<String, String> selectedTranslations = translations.getOrDefault(language, enTranslations);
        return selectedTranslations.getOrDefault(key, key);
    }

    /**
     * Shorthand that reads from this mod's config namespace, originalMODID.
     */
    public static Object getValueMethod(String var) {
        return getValueMethod(var, originalMODID);
    }

    // Reads a config value through the API's reflected getValue, keyed as "modID:name"
    public static Object getValueMethod(String var, String modID) {
        try {
            // Invokes the reflected getValue with the key built as modID + ":" + var and the
            // string "torsarel_api" as the receiver argument. The result is a raw Object that
            // callers cast to Boolean, Integer or List.
            return getValue.invoke("torsarel_api", modID + ":" + var);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Both reflective failures become a RuntimeException naming the variable; the
            // underlying exception is not attached as its cause.
            throw new RuntimeException("[Abandoned City Buildings API] variable: " + var + " is not found");
        }
    }

    /**
     * Returns the shared immutable list of directory prefixes.
     */
    public static List<String> getResources() {
        return listOfResources;
    }


    /**
     * Builds one template pool element of weight 100 that places the given structure template as a
     * single rigid piece.
     */
    public static JsonObject createElement(String location) {
        JsonObject element = new JsonObject();
        element.addProperty("weight", 100);

        JsonObject elementDetails = new JsonObject();
        elementDetails.addProperty("element_type", "minecraft:single_pool_element");
        elementDetails.addProperty("location", location);
        // "rigid" keeps the piece's blocks as saved instead of bending them to the terrain.
        elementDetails.addProperty("projection", "rigid");

        // The block_ignore processor leaves out structure blocks and wet sponge when the template
        // is placed, so those blocks do not appear in generated buildings.
        JsonArray blocks = new JsonArray();
        JsonObject structureBlock = new JsonObject();
        structureBlock.addProperty("Name", "minecraft:structure_block");
        blocks.add(structureBlock);

        JsonObject wetSponge = new JsonObject();
        wetSponge.addProperty("Name", "minecraft:wet_sponge");
        blocks.add(wetSponge);

        JsonArray processorArray = new JsonArray();
        JsonObject processor = new JsonObject();
        processor.addProperty("processor_type", "minecraft:block_ignore");
        processor.add("blocks", blocks);
        processorArray.add(processor);

        JsonObject processors = new JsonObject();
        processors.add("processors", processorArray);

        elementDetails.add("processors", processors);
        element.add("element", elementDetails);

        return element;
    }


    /**
     * Exact string match against listOfResourcesToReturn; directory prefixes such as
     * "worldgen/structure" return false.
     */
    public static boolean isResourceListened(String path) {
        return listOfResourcesToReturn.contains(path);
    }

    /**
     * Expands one directory prefix into the file paths of the resources in it. Example:
     * "loot_tables" gives the three chest tables, and any other string gives an empty list.
     */
    public static List<String> handleResource(String path) {
        List<String> data = new ArrayList<>();
        // Each branch lists all five structures in the same order; the paths must match the case
        // labels in getJson exactly.
        if (path.equals("worldgen/structure_set")) {
            data.add("worldgen/structure_set/redhouse.json");
            data.add("worldgen/structure_set/brickbuilding.json");
            data.add("worldgen/structure_set/yellowhouse.json");
            data.add("worldgen/structure_set/red_mansion.json");
            data.add("worldgen/structure_set/abandoned_brick_house.json");
        } else if (path.equals("worldgen/structure")) {
            data.add("worldgen/structure/redhouse.json");
            data.add("worldgen/structure/brickbuilding.json");
            data.add("worldgen/structure/yellowhouse.json");
            data.add("worldgen/structure/red_mansion.json");
            data.add("worldgen/structure/abandoned_brick_house.json");
        } else if (path.equals("worldgen/template_pool")) {
            data.add("worldgen/template_pool/redhouse.json");
            data.add("worldgen/template_pool/brickbuilding.json");
            data.add("worldgen/template_pool/yellowhouse.json");
            data.add("worldgen/template_pool/red_mansion.json");
            data.add("worldgen/template_pool/abandoned_brick_house.json");
        } else if (path.equals("loot_tables")) {
            data.add("loot_tables/chests/cobwebs.json");
            data.add("loot_tables/chests/food.json");
            data.add("loot_tables/chests/trash.json");
        }
        // Logs both input and output, which also shows inputs that matched no branch as an empty
        // list.
        if (debugMode) {
            LOGGER.info("[Abandoned City Buildings API] handle resource: input: {}, output: {}", path, data);
        }
        return data;
    }

    /**
     * Returns the JSON text for one file path, or null for any path without a case. Structure and
     * structure set JSON is rebuilt on each call from current config values, so a config change
     * shows up on the next call.
     */
    public static String getJson(String jsonFileName) {
        if (debugMode) {
            LOGGER.info("[Abandoned City Buildings API] getJson Method: {} from: {} (" + MODID + ")", jsonFileName, originalMODID);
        }
        // Each structure has three cases: structure set (placement), structure (biomes and type),
        // and template pool (which template is placed).
        return switch (jsonFileName) {
            // Each structure set passes its own fixed salt together with the config prefix used to
            // build its Spacing and Separation keys.
            case "worldgen/structure_set/redhouse.json" ->
                    createStructureSetJson("redhouse", "RedHouse", 1843477101);
            // Starts from an empty biome list and only replaces it when the master switch and the
            // per-structure "Spawning" entry are both on. An empty list makes createStructureJson
            // write "biomes": [].
            case "worldgen/structure/redhouse.json" -> {
                List<String> biomes = List.of();
                if (spawnStructures) {
                    if ((Boolean) getValueMethod("RedHouseSpawning")) {
                        // Unchecked cast; the config value for the Biomes key is assumed to hold
                        // strings.
                        biomes = (List<String>) getValueMethod("RedHouseBiomes");
                    }
                }
                yield createStructureJson("redhouse", biomes);
            }
            case "worldgen/template_pool/redhouse.json" ->
                    createTemplatePoolJson("redhouse", redHouseStructureName);

            case "worldgen/structure_set/brickbuilding.json" ->
                    createStructureSetJson("brickbuilding", "BrickBuilding", 1234567890);
            case "worldgen/structure/brickbuilding.json" -> {
                List<String> biomes = List.of();
                // The brick building is the only structure here that also requires
                // spawnTemplateStructures, so turning off "EnableTemplateStructures" empties only
                // its biome list.
                if (spawnStructures && spawnTemplateStructures) {
                    if ((Boolean) getValueMethod("BrickBuildingSpawning")) {
                        biomes = (List<String>) getValueMethod("BrickBuildingBiomes");
                    }
                }
                yield createStructureJson("brickbuilding", biomes);
            }
            case "worldgen/template_pool/brickbuilding.json" ->
                    createTemplatePoolJson("brickbuilding", brickBuildingStructureName);

            case "worldgen/structure_set/yellowhouse.json" ->
                    createStructureSetJson("yellowhouse", "YellowHouse", 197432071);
            case "worldgen/structure/yellowhouse.json" -> {
                List<String> biomes = List.of();
                if (spawnStructures) {
                    if ((Boolean) getValueMethod("YellowHouseSpawning")) {
                        biomes = (List<String>) getValueMethod("YellowHouseBiomes");
                    }
                }
                yield createStructureJson("yellowhouse", biomes);
            }
            case "worldgen/template_pool/yellowhouse.json" ->
                    createTemplatePoolJson("yellowhouse", yellowHouseStructureName);

            case "worldgen/structure_set/red_mansion.json" ->
                    createStructureSetJson("red_mansion", "RedMansion", 1537844689);
            case "worldgen/structure/red_mansion.json" -> {
                List<String> biomes = List.of();
                if (spawnStructures) {
                    if ((Boolean) getValueMethod("RedMansionSpawning")) {
                        biomes = (List<String>) getValueMethod("RedMansionBiomes");
                    }
                }
                yield createStructureJson("red_mansion", biomes);
            }
            case "worldgen/template_pool/red_mansion.json" ->
                    createTemplatePoolJson("red_mansion", redMansionStructureName);

            case "worldgen/structure_set/abandoned_brick_house.json" ->
                    createStructureSetJson("abandoned_brick_house", "AbandonedBrickHouse", 352970910);
            case "worldgen/structure/abandoned_brick_house.json" -> {
                List<String> biomes = List.of();
                if (spawnStructures) {
                    if ((Boolean) getValueMethod("AbandonedBrickHouseSpawning")) {
                        biomes = (List<String>) getValueMethod("AbandonedBrickHouseBiomes");
                    }
                }
                yield createStructureJson("abandoned_brick_house", biomes);
            }
            case "worldgen/template_pool/abandoned_brick_house.json" ->
                    createTemplatePoolJson("abandoned_brick_house", abandonedBrickHouseStructureName);

            // Loot tables return the stored strings as they are, including any text a Set*Json
            // call put there.
            case "loot_tables/chests/cobwebs.json" -> cobwebsLootTableJson;
            case "loot_tables/chests/food.json" -> foodLootTableJson;
            case "loot_tables/chests/trash.json" -> trashLootTableJson;
            // Paths with no case give null rather than an exception.
            default -> null;
        };
    }

    /**
     * Builds the structure JSON text by hand. The structure type is minecraft:jigsaw unless the
     * custom type is both enabled and allowed, and the start pool is "originalMODID:nameLocation".
     */
    public static String createStructureJson(String nameLocation, List<String> biomes) {
        StringBuilder biomesJson = new StringBuilder();
        // Quotes each biome name and puts ", " between entries only, e.g. ["plains", "meadow"]
        // becomes "plains", "meadow" with no trailing comma. An empty list leaves the array empty.
        for (int i = 0; i < biomes.size(); i++) {
            biomesJson.append("\"").append(biomes.get(i)).append("\"");
            if (i < biomes.size() - 1) {
                biomesJson.append(", ");
            }
        }
        String strType = "minecraft:jigsaw";

        // Both flags are needed: useNewStructuresTypeAllowed depends on the API version,
        // useNewStructuresType on the config.
        if (useNewStructuresType && useNewStructuresTypeAllowed) {
            strType = customStructureType;
        }

        // Only the first text block is passed through formatted(); the biome text and the closing
        // block are appended afterwards, so a '%' inside a biome name is never treated as a format
        // code.
        String data = """
                {
                  "type": "%s",
                  "start_pool": "%s:%s",
                  "size": 1,
                  "max_distance_from_center": 116,
                  "spawn_overrides": {},
                  "step": "surface_structures",
                  "terrain_adaptation": "beard_box",
                  "start_height": {
                    "absolute": 0
                  },
                  "project_start_to_heightmap": "MOTION_BLOCKING",
                  "biomes": [
                """.formatted(strType, originalMODID, nameLocation) + biomesJson + """
                  ],
                  "use_expansion_hack": false
                }
                """;
        // Logs the full generated text when debug logging is on.
        if (debugMode) {
            LOGGER.info(
                    "[Abandoned City Buildings API] createStructure by " + originalMODID + "(" + MODID + ") returns: " + data);
        }

        return data;
    }

    /**
     * Builds the structure set for one structure, reading spacing and separation from the config
     * entries named configPrefix + "Spacing" and configPrefix + "Separation". With the default
     * config, prefix "RedHouse" writes spacing 150 and separation 50.
     */
    public static String createStructureSetJson(String nameLocation, String configPrefix, int salt) {
        // The placement type is torsarel_api:berezkas_structure_placement, not a vanilla
        // placement, so the API mod must provide it. The config values are inserted with %s, so
        // whatever object getValue returns is written through its toString.
        String data = """
                {
                  "structures": [
                    {
                      "structure": "%s:%s",
                      "weight": 1
                    }
                  ],
                  "placement": {
                    "type": "torsarel_api:berezkas_structure_placement",
                    "spacing": %s,
                    "separation": %s,
                    "salt": %s
                  }
                }
                """.formatted(originalMODID, nameLocation, getValueMethod(String.format("%sSpacing", configPrefix)), getValueMethod(String.format("%sSeparation", configPrefix)), salt);
        // The log line names only the Separation key, not the Spacing key.
        if (debugMode) {
            LOGGER.info(
                    "[Abandoned City Buildings API] createStructureSet by " + originalMODID + "(" + MODID + ") returns: {} [config: {} ]",
                    data, String.format("%sSeparation", configPrefix));
        }

        return data;
    }

    /**
     * Builds a template pool named "originalMODID:name" with minecraft:empty as fallback and one
     * element for structureName. Example: ("redhouse", redHouseStructureName) gives pool
     * "postapocalypse_structures:redhouse" placing that template.
     */
    public static String createTemplatePoolJson(String name, String structureName) {
        JsonObject root = new JsonObject();
        root.addProperty("name", String.format("%s:%s", originalMODID, name));
        root.addProperty("fallback", "minecraft:empty");

        JsonArray elements = new JsonArray();
        JsonObject element = createElement(structureName);
        elements.add(element);
        root.add("elements", elements);

        // Serialized with Gson, so the output is compact JSON on one line.
        return GSON.toJson(root);
    }


    /**
     * Replaces the template location used by the next template pool call in getJson; JSON already
     * returned is not affected.
     */
    public static void SetRedHouse(String newName) {
        redHouseStructureName = newName;
    }

    public static void SetAbandonedBrickHouse(String newName) {
        abandonedBrickHouseStructureName = newName;
    }

    public static void SetRedMansion(String newName) {
        redMansionStructureName = newName;
    }

    public static void SetBrickBuilding(String newName) {
        brickBuildingStructureName = newName;
    }

    public static void SetYellowHouse(String newName) {
        yellowHouseStructureName = newName;
    }

    /**
     * Replaces the loot table text that getJson returns from then on; the string is not checked.
     */
    public static void SetCobwebJson(String json) {
        cobwebsLootTableJson = json;
    }

    public static void SetFoodJson(String json) {
        foodLootTableJson = json;
    }

    public static void SetTrashJson(String json) {
        trashLootTableJson = json;
    }

    /**
     * Autoboxes the int into an Optional; before any call the field stays null rather than
     * Optional.empty().
     */
    public static void SetStructuresRotation(int rotation) {
        structuresRotation = Optional.of(rotation);
    }
}
