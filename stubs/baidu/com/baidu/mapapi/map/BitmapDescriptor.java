/* Stand-in for the Baidu map SDK (not served by any registry): only the members the app calls. */
package com.baidu.mapapi.map;

/** An icon for the map, from a resource. */
public class BitmapDescriptor {
}
