// Stand-ins for the file library's types (bundled, minified) that DocumentFile's methods name:
// FileRequest, FileListener, FileRef, FileMetadata, ChildSpec and StorageException.
package unnamed

interface FileRequest

interface FileListener

interface FileRef

interface FileMetadata

interface ChildSpec

class StorageException(message: String?) : Exception(message)
