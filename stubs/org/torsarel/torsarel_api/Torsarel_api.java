// Stand-in for the torsarel_api mod's entry class: getAPI() gives the API object whose class
// torsarel_api_main has the public getVersion() and getValue(String) that the mod looks up.
package org.torsarel.torsarel_api;

public class Torsarel_api {
    public static Object getAPI() {
        return new torsarel_api_main();
    }
}
