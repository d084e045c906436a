// Stands in for CameraX's PreviewConfig.
package unnamed

class tq2(override val a: bl2) : fl1
