// Stands in for CameraX's PreviewView.ImplementationMode.
package unnamed

enum class zq2 { COMPATIBLE }
