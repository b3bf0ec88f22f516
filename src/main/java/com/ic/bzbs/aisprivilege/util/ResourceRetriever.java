/*
 * Opens a named resource through this class's class loader and falls back to treating the name as
 * a file path.
 */
package com.ic.bzbs.aisprivilege.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceRetriever {

    public static URL getResource(String resource) throws IOException {
        ClassLoader classLoader = ResourceRetriever.class.getClassLoader();
        URL url = classLoader.getResource(resource);

        if (url == null) {
            // This fallback URL is built from the raw name and is not checked for existence.
            url = new URL("file", "localhost", resource);
        }

        return url;
    }
    
    
    public static InputStream getResourceAsStream(String resource) throws IOException {
        // Backslashes become forward slashes before lookup, so both the class-loader and file
        // lookups use the normalized name.
        String fileName=resource.replace('\\', '/');
        ClassLoader classLoader = ResourceRetriever.class.getClassLoader();
        InputStream in = classLoader.getResourceAsStream(fileName);

        if (in == null) {
            in = new FileInputStream(fileName);
        }

        return in;
    }    
}
