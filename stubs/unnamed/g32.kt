// Stands in for CameraX's LifecycleCameraRepositories: a, the camera repository of each device id.
package unnamed

object g32 {
    @JvmField val a = HashMap<Int, androidx.camera.lifecycle.LifecycleCameraRepository>()
}
