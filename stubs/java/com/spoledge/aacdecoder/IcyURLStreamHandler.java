/*
 * Stand-in for the AAC decoder library (com.spoledge.aacdecoder), which no registry here serves:
 * opens icy:// addresses as the HTTP requests that they are.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Opens plain HTTP here; the library returns its own ICY-aware connection.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
