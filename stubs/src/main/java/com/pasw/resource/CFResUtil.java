// Stand-in for the desktop client's extension API (com.pasw): the client's shared images.
package com.pasw.resource;

import java.net.URL;

public class CFResUtil {
    /** The named image of the client's image folder (com/pasw/resource/images), or null. */
    public static URL getImageResource(String name) {
        return CFResUtil.class.getResource("images/" + name);
    }
}
