/*
 * Java's Files.readString and writeString default to UTF-8; write replaces the file's contents,
 * creating the file if absent.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Whole-file text reads and writes in UTF-8. */
public final class FileUtils {
    public static void write(File file, String text) throws IOException {
        Files.writeString(file.toPath(), text);
    }

    public static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }
}
