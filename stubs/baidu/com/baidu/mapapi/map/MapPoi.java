/* Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls. */
package com.baidu.mapapi.map;

/** A named place on the map. */
public class MapPoi {
}
