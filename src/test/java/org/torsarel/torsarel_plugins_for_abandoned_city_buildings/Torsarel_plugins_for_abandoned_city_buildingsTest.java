/*
 * Tests the abandoned city buildings plug-in end to end. Each test writes a config file into a
 * temporary game folder, constructs the mod through Launcher, posts its config loading events and
 * parses the data-pack files that torsarel_api_main serves, keyed by their path below
 * data/postapocalypse_structures/. Helpers pull biome lists, spawning buildings and template pool
 * locations out of those parsed objects. The plug-in keeps its state in static fields shared by
 * all tests, so language is reset before each test and tests that call the Set methods restore the
 * old values in finally. served() reflects the last construct plus any static change made since.
 */
package org.torsarel.torsarel_plugins_for_abandoned_city_buildings;

import static org.junit.jupiter.api.Assertions.*;
import static org.torsarel.torsarel_plugins_for_abandoned_city_buildings.Torsarel_plugins_for_abandoned_city_buildings.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import launcher.Launcher;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torsarel.torsarel_api.torsarel_api_main;

class Torsarel_plugins_for_abandoned_city_buildingsTest {
    // Generated file name to config prefix of the five buildings.
    private static final Map<String, String> BUILDINGS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this order for every loop below; the value is the prefix of the
        // building's config entries, so "RedHouse" gives RedHouseSpacing, RedHouseSeparation,
        // RedHouseBiomes and RedHouseSpawning.
        BUILDINGS.put("redhouse", "RedHouse");
        BUILDINGS.put("brickbuilding", "BrickBuilding");
        BUILDINGS.put("yellowhouse", "YellowHouse");
        BUILDINGS.put("red_mansion", "RedMansion");
        BUILDINGS.put("abandoned_brick_house", "AbandonedBrickHouse");
    }

    /**
     * JUnit gives each test a new folder; Launcher.construct stores it in Launcher.gameDir,
     * against which torsarel_api_main resolves config/.
     */
    @TempDir
    Path game;

    @BeforeEach
    void newGame() {
        // A new game starts with the default language; a loading event of an earlier test set it.
        language = "en_us";
    }

    /** Writes the mod's config file with these lines, then constructs the mod as the launcher does. */
    private FMLJavaModLoadingContext construct(String... configLines) throws Exception {
        Files.createDirectories(game.resolve("config"));
        // torsarel_api_main.load keeps entries already in this file and adds defaults for the
        // missing ones, so these lines override defaults unless a value has the wrong type or an
        // integer lies outside its range.
        Files.write(game.resolve("config/" + configName + ".toml"), List.of(configLines));
        // torsarel_api is marked loaded next to the mod itself; without it construction fails, as
        // loadFailsWithoutTorsarelApi checks.
        return Launcher.construct(game, "torsarel_api");
    }

    /** Constructs the mod, posts its config events, and parses the files that torsarel_api serves. */
    private Map<String, JsonObject> load(String... configLines) throws Exception {
        // The settings flags change only when these Loading events arrive, not at construction, as
        // configEventTakesSettingsForThisModOnly shows.
        Launcher.postConfigEvents(construct(configLines));
        return served();
    }

    private static Map<String, JsonObject> served() throws Exception {
        Map<String, JsonObject> files = new HashMap<>();
        torsarel_api_main.getDataPack().forEach((path, json) -> files.put(
                path.substring("data/postapocalypse_structures/".length()), JsonParser.parseString(json).getAsJsonObject()));
        return files;
    }

    private static List<String> biomes(Map<String, JsonObject> files, String building) {
        List<String> biomes = new ArrayList<>();
        files.get("worldgen/structure/" + building + ".json").getAsJsonArray("biomes").forEach(b -> biomes.add(b.getAsString()));
        return biomes;
    }

    private static Set<String> spawning(Map<String, JsonObject> files) {
        Set<String> spawning = new TreeSet<>();
        // A building counts as spawning when its structure file lists at least one biome, since
        // the switches empty that array while the file is still served.
        BUILDINGS.keySet().stream().filter(b -> !biomes(files, b).isEmpty()).forEach(spawning::add);
        return spawning;
    }

    private static JsonElement poolLocation(Map<String, JsonObject> files, String building) {
        // Only the first pool element is read; it carries the template location that the Set
        // methods change.
        return files.get("worldgen/template_pool/" + building + ".json").getAsJsonArray("elements").get(0)
                .getAsJsonObject().getAsJsonObject("element").get("location");
    }

    @Test
    void loadCreatesConfigAndRegistersWithTorsarelApi() throws Exception {
        // Both values lie outside their allowed ranges, so load writes the defaults back instead,
        // 150 and 131, as asserted below.
        Map<String, JsonObject> files = load("RedHouseSpacing = 5000", "YellowHouseSpacing = -1");

        // 5 structures, 5 structure sets, 5 template pools and 3 loot tables make 18 files.
        assertEquals(18, files.size());
        assertNotNull(getVersion);
        assertNotNull(getValue);
        assertTrue(useNewStructuresTypeAllowed);
        String config = Files.readString(game.resolve("config/ApocalypseStructuresAbandonedCityBuildings.toml"));
        // Counts only "name = value" lines; the description lines begin with "#" and do not match.
        assertEquals(23, config.lines().filter(line -> line.matches("\\w+ = .*")).count());
        assertTrue(config.contains("# Turn off all structures?\nDisableStructures = false"));
        assertTrue(config.contains("# Average distance between two neighboring generation attempts.\nRedHouseSpacing = 150"));
        assertEquals(150, getValueMethod("RedHouseSpacing"));
        assertEquals(131, getValueMethod("YellowHouseSpacing"));
        assertEquals(List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), getValueMethod("RedMansionBiomes"));
    }

    @Test
    void loadFailsWithoutTorsarelApi() {
        // Only the mod's own id is marked loaded; the constructor runs through reflection, so its
        // exception arrives wrapped and its message is read from getCause().
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> Launcher.construct(game));
        assertEquals("[Abandoned City Buildings API] mod torsarel_api is not loaded.", e.getCause().getMessage());
    }

    @Test
    void configEventTakesSettingsForThisModOnly() throws Exception {
        Files.createDirectories(game.resolve("config"));
        // torsarel_api keeps its own file, read by its own config load, so debugMode and language
        // come from here rather than from the plug-in's file.
        Files.writeString(game.resolve("config/torsarel_api.toml"), "debugMode = true\nlanguage = \"ru_ru\"\n");
        FMLJavaModLoadingContext context = construct("DisableStructures = true", "EnableTemplateStructures = false", "UseCustomStructureType = false");
        // Each flag is set opposite to what the config files say, so a change proves that an event
        // applied them.
        spawnStructures = true;
        spawnTemplateStructures = true;
        useNewStructuresType = true;
        debugMode = false;

        // A Loading event for another mod id must leave every flag and the language untouched.
        context.getModEventBus().post(new ModConfigEvent.Loading(new ModConfig("another_mod")));
        assertTrue(spawnStructures);
        assertFalse(debugMode);
        assertEquals("Turn off all structures?", getText("description4"));

        Launcher.postConfigEvents(context);
        assertFalse(spawnStructures);
        assertFalse(spawnTemplateStructures);
        assertFalse(useNewStructuresType);
        assertTrue(debugMode);
        assertEquals("ru_ru", language);
        assertEquals("description4", getText("description4"));
    }

    @Test
    void resourcesListKnownDirectoriesAndExactPaths() throws Exception {
        // Every exact path in listOfResourcesToReturn is served and nothing else.
        assertEquals(Set.copyOf(listOfResourcesToReturn), load().keySet());
        assertEquals(List.of("worldgen/structure", "worldgen/structure_set", "worldgen/template_pool", "loot_tables"), getResources());
        // A directory that getResources does not name yields no files.
        assertEquals(List.of(), handleResource("worldgen/biome"));
        assertTrue(isResourceListened("loot_tables/chests/food.json"));
        // Paths are matched exactly: a leading slash or a capital letter is not listened to.
        assertFalse(isResourceListened("/loot_tables/chests/food.json"));
        assertFalse(isResourceListened("Loot_tables/chests/food.json"));
    }

    @Test
    void structuresTakeTheirBiomesAndType() throws Exception {
        List<String> config = new ArrayList<>();
        BUILDINGS.forEach((building, name) -> config.add(name + "Biomes = [\"" + building + "_biome\"]"));
        Map<String, JsonObject> files = load(config.toArray(String[]::new));

        BUILDINGS.keySet().forEach(building -> assertEquals(List.of(building + "_biome"), biomes(files, building)));
        JsonObject redHouse = files.get("worldgen/structure/redhouse.json");
        assertEquals("torsarel_api:torsarel_structures_extra", redHouse.get("type").getAsString());
        assertEquals("postapocalypse_structures:redhouse", redHouse.get("start_pool").getAsString());
        // An API below version 2 has no custom structure type; the next construct allows it again.
        useNewStructuresTypeAllowed = false;
        assertEquals("minecraft:jigsaw", served().get("worldgen/structure/redhouse.json").get("type").getAsString());
        // The config file is rewritten with only this entry, so RedMansionBiomes falls back to its
        // default list, checked below.
        Map<String, JsonObject> jigsaw = load("UseCustomStructureType = false");
        assertEquals("minecraft:jigsaw", jigsaw.get("worldgen/structure/red_mansion.json").get("type").getAsString());
        assertEquals(List.of("plains", "sunflower_plains", "snowy_plains", "meadow"), biomes(jigsaw, "red_mansion"));
    }

    @Test
    void switchesEmptyTheBiomesOfTheirBuildings() throws Exception {
        // DisableStructures empties the biomes of all five buildings.
        assertEquals(Set.of(), spawning(load("DisableStructures = true")));
        // EnableTemplateStructures = false removes brickbuilding only, leaving the other four.
        assertEquals(Set.of("abandoned_brick_house", "red_mansion", "redhouse", "yellowhouse"), spawning(load("EnableTemplateStructures = false")));
        for (Map.Entry<String, String> building : BUILDINGS.entrySet()) {
            Set<String> others = new TreeSet<>(BUILDINGS.keySet());
            others.remove(building.getKey());
            // Each Spawning switch removes just its own building.
            assertEquals(others, spawning(load(building.getValue() + "Spawning = false")));
        }
    }

    @Test
    void structureSetsTakeSpacingSeparationAndOwnSalt() throws Exception {
        // Red house takes 300 and 20 from the config; the other four keep their defaults, and each
        // building has its own salt.
        Map<String, JsonObject> files = load("RedHouseSpacing = 300", "RedHouseSeparation = 20");
        Map<String, List<Integer>> expected = Map.of(
                "redhouse", List.of(300, 20, 1843477101),
                "brickbuilding", List.of(200, 100, 1234567890),
                "yellowhouse", List.of(131, 60, 197432071),
                "red_mansion", List.of(140, 70, 1537844689),
                "abandoned_brick_house", List.of(60, 15, 352970910));
        expected.forEach((building, values) -> {
            JsonObject set = files.get("worldgen/structure_set/" + building + ".json");
            JsonObject placement = set.getAsJsonObject("placement");
            assertEquals(values, List.of(placement.get("spacing").getAsInt(), placement.get("separation").getAsInt(), placement.get("salt").getAsInt()), building);
            assertEquals("postapocalypse_structures:" + building, set.getAsJsonArray("structures").get(0).getAsJsonObject().get("structure").getAsString());
        });
    }

    @Test
    void templatePoolsTakeLocationsSetBeforeBuilding() throws Exception {
        Map<String, JsonObject> before = load();
        assertEquals("postapocalypse_structures:redhouse", before.get("worldgen/template_pool/redhouse.json").get("name").getAsString());
        // The default template location is red_house, while the pool and structure are named
        // redhouse.
        assertEquals("postapocalypse_structures:red_house", poolLocation(before, "redhouse").getAsString());
        // The names are static and would leak into later tests, so they are saved here and
        // restored in finally.
        List<String> old = List.of(redHouseStructureName, brickBuildingStructureName, yellowHouseStructureName, redMansionStructureName, abandonedBrickHouseStructureName);
        try {
            SetRedHouse("test:redhouse");
            SetBrickBuilding("test:brickbuilding");
            SetYellowHouse("test:yellowhouse");
            SetRedMansion("test:red_mansion");
            SetAbandonedBrickHouse("test:abandoned_brick_house");
            Map<String, JsonObject> after = served();
            BUILDINGS.keySet().forEach(building -> assertEquals("test:" + building, poolLocation(after, building).getAsString()));
            // The earlier map holds objects parsed before the change, so it still shows the old
            // location.
            assertEquals("postapocalypse_structures:red_house", poolLocation(before, "redhouse").getAsString());
        } finally {
            SetRedHouse(old.get(0));
            SetBrickBuilding(old.get(1));
            SetYellowHouse(old.get(2));
            SetRedMansion(old.get(3));
            SetAbandonedBrickHouse(old.get(4));
        }
    }

    @Test
    void lootTablesCanBeReplaced() throws Exception {
        Map<String, JsonObject> files = load();
        for (String table : List.of("cobwebs", "food", "trash")) {
            assertEquals("postapocalypse_structures:chests/" + table, files.get("loot_tables/chests/" + table + ".json").get("random_sequence").getAsString());
        }
        // A path outside the three served tables gives null.
        assertNull(getJson("loot_tables/chests/gold.json"));
        // The loot table texts are static as well and are restored in finally for the same reason.
        List<String> old = List.of(cobwebsLootTableJson, foodLootTableJson, trashLootTableJson);
        try {
            SetCobwebJson("{\"pools\": [], \"random_sequence\": \"test:cobwebs\"}");
            SetFoodJson("{\"pools\": [], \"random_sequence\": \"test:food\"}");
            SetTrashJson("{\"pools\": [], \"random_sequence\": \"test:trash\"}");
            Map<String, JsonObject> replaced = served();
            for (String table : List.of("cobwebs", "food", "trash")) {
                assertEquals("test:" + table, replaced.get("loot_tables/chests/" + table + ".json").get("random_sequence").getAsString());
            }
        } finally {
            SetCobwebJson(old.get(0));
            SetFoodJson(old.get(1));
            SetTrashJson(old.get(2));
        }
    }

    @Test
    void configReadsByNameAndModId() throws Exception {
        load("BrickBuildingSeparation = 33");
        assertEquals(33, getValueMethod("BrickBuildingSeparation"));
        // The one-argument form reads this mod's own entries; the two-argument form takes the mod
        // id, so torsarel_api's language is readable too.
        assertEquals(33, getValueMethod("BrickBuildingSeparation", "postapocalypse_structures"));
        assertEquals("en_us", getValueMethod("language", "torsarel_api"));
        // An unknown name raises a RuntimeException with this message rather than returning null.
        RuntimeException e = assertThrows(RuntimeException.class, () -> getValueMethod("Nope"));
        assertEquals("[Abandoned City Buildings API] variable: Nope is not found", e.getMessage());
    }

    @Test
    void textsFallBackToEnglishThenToTheKey() throws Exception {
        // Construct alone is enough for texts; language is then set directly rather than through a
        // config event.
        construct();
        language = "ru_ru";
        assertEquals("Выключить все структуры?", getText("description4"));
        language = "de_de";
        // A language without texts falls back to English, and a key with no text at all comes back
        // unchanged.
        assertEquals("Turn off all structures?", getText("description4"));
        assertEquals("unknown_key", getText("unknown_key"));
    }
}
