// Stands in for CameraX's PreviewView.ScaleType.
package unnamed

enum class ar2 { FILL_CENTER }
