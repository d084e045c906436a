/*
 * Shows a live back-camera preview and reads QR codes from its frames, reporting each decoded text
 * to JavaScript as an onScan event. Attaching calls start(), which waits for the shared CameraX
 * provider and then, on the main thread, binds a preview and an analysis use case to the current
 * activity's lifecycle; detaching calls stop(), which unbinds them. Frames reach analyze() on a
 * background thread, are decoded with ZXing, filtered for repeats and posted back to the main
 * thread.
 */
package expo.modules.kinkoscan

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.FutureChain
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.LifecycleCameraRepository
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.ViewEventDelegate
import expo.modules.kotlin.views.ExpoView
import java.util.concurrent.Executors
import unnamed.ak
import unnamed.bl2
import unnamed.ck1
import unnamed.dc0
import com.google.zxing.MultiFormatReader
import unnamed.fc0
import unnamed.fl1
import unnamed.g32
import unnamed.ge0
import unnamed.h2
import com.google.zxing.BinaryBitmap
import unnamed.mn1
import com.google.zxing.InvertedLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.NotFoundException
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import unnamed.tq2
import unnamed.u42
import com.google.zxing.BarcodeFormat
import unnamed.x72
import unnamed.yc1
import com.google.zxing.PlanarYUVLuminanceSource
import unnamed.zt

class KinkoScanView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {

    // The preview is measured and laid out natively in onMeasure/onLayout.
    override val shouldUseAndroidLayout: Boolean = true

    /**
     * FILL_CENTER scales the preview to cover the whole view, cropping whatever overflows.
     */
    private val previewView = PreviewView(context).apply {
        setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE)
        setScaleType(PreviewView.ScaleType.FILL_CENTER)
    }

    // Sends { data: text } to JS for each decoded code.
    private val onScan by ViewEventDelegate<Map<String, String>>(this)

    /**
     * analyze() runs here, keeping decoding off the main thread and handling one frame at a time.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    private var provider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    /**
     * Remembered so a torch request made before a camera is bound takes effect once start() binds
     * one.
     */
    private var torch: Boolean = false

    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true
            )
        )
    }

    // The same text is reported again only after two seconds.
    private var lastText: String? = null
    private var lastAt = 0L

    init {
        addView(previewView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    companion object {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    // Measure and size the preview to fill this view.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Both sizes are forced exactly; for l=0, r=1080, t=0, b=1920 the preview is measured and
        // placed at 1080 by 1920 from this view's origin.
        previewView.measure(
            MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY)
        )
        previewView.layout(0, 0, r - l, b - t)
    }

    // This view takes its measured size from the preview.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(previewView, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            resolveSize(previewView.measuredWidth, widthMeasureSpec),
            resolveSize(previewView.measuredHeight, heightMeasureSpec)
        )
    }

    /**
     * While no camera is bound, only the field changes and the value is applied at the next bind.
     */
    fun setTorch(on: Boolean) {
        torch = on
        camera?.cameraControl?.enableTorch(on)
    }

    private fun start() {
        // The camera is bound to the activity's lifecycle, so without an activity that is a
        // LifecycleOwner nothing is started.
        val owner = (appContext.currentActivity as? LifecycleOwner) ?: run {
            Log.w("KinkoScan", "no lifecycle owner, camera not started")
            return
        }

        // Get the shared camera provider, starting its initialization once.
        val providerImpl = ProcessCameraProvider.appInstance.a
        // Under the provider's lock, a camera repository is looked up or created for a device id
        // (read from the context on API 34 and up, 0 below) and assigned to the provider.
        val initFuture = synchronized(providerImpl.a) {
            val deviceId = if (Build.VERSION.SDK_INT >= 34) h2.f(context) else 0
            val repositories = g32.a
            val repository = synchronized(repositories) {
                var existing = repositories.get(deviceId)
                if (existing == null) {
                    existing = LifecycleCameraRepository()
                    repositories.put(deviceId, existing)
                }
                existing as LifecycleCameraRepository
            }
            providerImpl.e = repository
            // An initialization chain already stored in the provider is reused; otherwise CameraX
            // is created, chained through its init and configuration steps, stored for later
            // calls, and wrapped so cancelling the returned future does not cancel the shared
            // chain.
            var future: u42? = providerImpl.b as FutureChain?
            if (future == null) {
                val cameraX = CameraX(context, null)
                val pending = FutureChain.from(providerImpl.c as u42)
                val initStep = unnamed.x(7, cameraX)
                val initialized =
                    Futures.transformAsync(pending, dc0(13, initStep), CameraXExecutors.directExecutor())
                val configure = fc0(providerImpl, cameraX, context, 1)
                val chained = Futures.transformAsync(
                    initialized, ge0(22, dc0(14, configure)), CameraXExecutors.directExecutor()
                )
                providerImpl.b = chained
                chained.addListener(yc1(chained, 0, mn1(8, providerImpl)), CameraXExecutors.directExecutor())
                future = Futures.nonCancellationPropagating(chained)
            }
            future
        }

        val providerFuture = Futures.transformAsync(
            initFuture, ge0(22, x72(12, ak(25))), CameraXExecutors.directExecutor()
        )
        // Runs on the main thread once the provider is ready; the view may have been detached by
        // then, and in that case nothing is bound.
        providerFuture.addListener({
            if (isAttachedToWindow) {
                try {
                    val p = providerFuture.get() as ProcessCameraProvider
                    provider = p

                    val previewConfig = zt(5)
                    val previewUseCaseConfig = tq2(bl2.c(previewConfig.y))
                    fl1.X(previewUseCaseConfig)
                    val preview = Preview(previewUseCaseConfig)
                    preview.surfaceProviderExecutor = Preview.DEFAULT_SURFACE_PROVIDER_EXECUTOR
                    preview.setSurfaceProvider(previewView.surfaceProvider)

                    // Backpressure strategy 0 keeps only the latest frame.
                    val analysisConfig = zt(3)
                    analysisConfig.y.m(ck1.y, 0)
                    val analysisUseCaseConfig = ck1(bl2.c(analysisConfig.y))
                    fl1.X(analysisUseCaseConfig)
                    val analysis = ImageAnalysis(analysisUseCaseConfig)

                    val executor = analysisExecutor
                    // Analyzer that hands each frame to analyze().
                    val analyzer = dc0(12, this)
                    // The analyzer and its executor are set while holding the analysis lock, and
                    // handed to the processing pipeline too when one already exists.
                    synchronized(analysis.q) {
                        val pipeline = analysis.r
                        if (pipeline != null) {
                            val wrapped = dc0(7, analyzer)
                            synchronized(pipeline.q0) {
                                pipeline.x = wrapped
                                pipeline.d0 = executor
                            }
                        }
                        if (analysis.t == null) {
                            analysis.p()
                        }
                        analysis.s = executor
                        analysis.t = analyzer
                    }

                    // Everything this provider has bound is released first, so a repeated start()
                    // ends with just this preview and analysis bound to the back camera.
                    p.a.unbindAll()
                    val boundCamera =
                        p.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    camera = boundCamera
                    boundCamera.cameraControl.enableTorch(torch)
                } catch (e: Exception) {
                    // A failure anywhere in binding is only logged and leaves the view without a
                    // camera.
                    Log.w("KinkoScan", "camera start failed", e)
                }
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Unbinds every use case the provider holds and drops the camera; the provider reference is
     * kept.
     */
    fun stop() {
        try {
            val provider = this.provider
            if (provider != null) {
                provider.a.unbindAll()
            }
        } catch (e: Exception) {
            Log.w("KinkoScan", "camera stop failed", e)
        }
        camera = null
    }

    private fun analyze(image: ImageProxy) {
        try {
            // Only the first plane is read and treated as luminance; the row stride is passed as
            // the data width so padded rows line up, e.g. width 640 with stride 704 takes 640
            // bytes of each 704-byte row.
            val plane = image.planes[0]
            val buf = plane.buffer
            val bytes = ByteArray(buf.remaining())
            buf.get(bytes)

            val rowStride = plane.rowStride
            val width = image.width
            val height = image.height

            val source = PlanarYUVLuminanceSource(
                bytes, rowStride, height, 0, 0, width, height, false
            )

            // If the first decode finds nothing, one retry is made on the inverted image.
            val text = decode(source) ?: decode(InvertedLuminanceSource(source))
            if (text != null) report(text)
        } catch (e: Exception) {
            Log.w("KinkoScan", "analyze failed", e)
        } finally {
            // Closing the frame in every case lets CameraX deliver the next one.
            image.close()
        }
    }

    /**
     * Returns the decoded text, or null when no QR code is found in this source.
     */
    private fun decode(source: LuminanceSource): String? {
        return try {
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            reader.decodeWithState(bitmap).text
        } catch (e: NotFoundException) {
            null
        } finally {
            // Resetting after each attempt keeps one decode's state out of the next.
            reader.reset()
        }
    }

    private fun report(text: String) {
        val now = System.currentTimeMillis()
        // Only an identical text within 2000 ms is dropped, and a dropped repeat does not move
        // lastAt: a code seen at 1000, 2500 and 3100 ms is reported at 1000 and 3100.
        if (text == lastText && now - lastAt < 2000) return
        lastText = text
        lastAt = now

        // Posted to the main thread, since report() is called on the analysis thread.
        post { onScan(mapOf("data" to text)) }
    }
}
