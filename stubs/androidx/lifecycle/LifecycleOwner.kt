// Stands in for AndroidX's LifecycleOwner, what the camera is bound to.
package androidx.lifecycle

interface LifecycleOwner
