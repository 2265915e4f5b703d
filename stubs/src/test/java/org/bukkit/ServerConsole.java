// Test support for both editions: each test drives a fresh stand-in server in a temporary folder.
package org.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.io.TempDir;

public abstract class ServerConsole {
    @TempDir
    protected Path dir;
    StandInServer server;

    /** Console lines; the first call starts the server in the temporary folder. */
    protected String run(String... lines) {
        if (server == null) server = new StandInServer(dir.toFile());
        return server.run(lines);
    }

    protected String config() throws IOException { return Files.readString(dir.resolve("plugins/LifeCore/config.yml")); }

    /** Edits the written config.yml and reloads it. */
    protected String edit(String from, String to, String... lines) throws IOException {
        String out = run();
        Files.writeString(dir.resolve("plugins/LifeCore/config.yml"), config().replace(from, to));
        return out + run("lifecore reload") + run(lines);
    }

    protected static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "no " + part + " in:\n" + out);
    }

    /** Milliseconds of the last "Xh Ym Zs" in the output. */
    protected static long left(String out) {
        Matcher m = Pattern.compile("(\\d+)h (\\d+)m (\\d+)s").matcher(out);
        long ms = -1;
        while (m.find()) ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000;
        return ms;
    }

    /** Milliseconds from now to the first ban expiry in the output. */
    protected static long until(String out) {
        Matcher m = Pattern.compile("\\| (\\d{4}-\\S+) \\|").matcher(out);
        assertTrue(m.find(), out);
        return Instant.parse(m.group(1)).toEpochMilli() - System.currentTimeMillis();
    }
}
