// Stands in for AndroidX's LifecycleOwner, what the camera is bound to.
package unnamed

interface m32
