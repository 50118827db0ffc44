/*
 * Test helpers that run the shared StationServer either on the stubs/www folder or on a temporary
 * copy whose radio.xml has text replacements. They also put the app into the state the splash
 * would leave, then open PlayerActivity through Host.
 */
package com.uc.radiotriunfofm;

import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import stubs.StationServer;

/** The station stand-in as the tests use it: its config served as it is, or edited. */
class Station {

    /** Serves stubs/www, with each pair of edits (text, replacement) made in radio.xml. */
    static StationServer serve(String... edits) throws IOException {
        StationServer server = StationServer.start();
        Path www = new File("stubs/www").toPath();
        if (edits.length == 0) {
            // The server is one shared instance, so resetting root here also undoes an edited copy
            // installed by an earlier call.
            server.root = www.toFile();
            return server;
        }
        // A fresh temporary folder for each call leaves stubs/www unchanged; the copy is not
        // deleted afterwards.
        Path copy = Files.createTempDirectory("www");
        try (Stream<Path> files = Files.walk(www)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    Path target = copy.resolve(www.relativize(file));
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
        Path config = copy.resolve("radio.xml");
        String xml = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Edits are read as (old, new) pairs, and each pair replaces every occurrence; an odd
        // count throws ArrayIndexOutOfBoundsException when the last old text has no partner.
        for (int i = 0; i < edits.length; i += 2) {
            xml = xml.replace(edits[i], edits[i + 1]);
        }
        Files.write(config, xml.getBytes(StandardCharsets.UTF_8));
        server.root = copy.toFile();
        return server;
    }

    /** The config cached as the splash leaves it, then the player screen opened. */
    static PlayerActivity openPlayer(Host host) {
        host.grantPermissions();
        RemoteDataLoader loader = new RemoteDataLoader(host.app);
        loader.downloadConfig();
        loader.downloadXmlMedia();
        return host.launch(PlayerActivity.class, new Intent(host.app, PlayerActivity.class));
    }
}
