/*
 * Handle to a file or directory: queries for existence, type, size and times, moves to parent or
 * children, creation and deletion, and access to contents through streams or a file descriptor.
 */
package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface DocumentFile {
    boolean canRead();

    DocumentFile child(String name);

    DocumentFile createChild(String mimeType, String displayName);

    boolean delete();

    boolean exists();

    Object execute(FileRequest request, FileListener listener);

    Long getCreationTime();

    FileRef getParentFile();

    FileMetadata getMetadata();

    String getType();

    boolean isDirectory();

    boolean isFile();

    Long getLastModified();

    long length();

    Uri getUriForChild(ChildSpec childName) throws FileNotFoundException;

    /**
     * BodyAdapter reads a file's entire contents through this when sending it.
     */
    InputStream openInputStream() throws IOException, StorageException;

    /**
     * Passing true appends to existing contents.
     */
    OutputStream openOutputStream(boolean append) throws FileNotFoundException, StorageException;

    ParcelFileDescriptor openFileDescriptor(String mode);

    List listFiles();

    String getFileName();

    Uri getUri();
}
