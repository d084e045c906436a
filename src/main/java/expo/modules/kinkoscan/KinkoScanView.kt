package expo.modules.kinkoscan

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import java.util.concurrent.Executors
import unnamed.ak
import unnamed.ar2
import unnamed.ay0
import unnamed.bl2
import unnamed.ck1
import unnamed.cr2
import unnamed.dc0
import com.google.zxing.MultiFormatReader
import unnamed.e6
import unnamed.eu
import unnamed.fc0
import unnamed.fl1
import unnamed.g32
import unnamed.ge0
import unnamed.gg4
import unnamed.h2
import unnamed.hp1
import unnamed.iw3
import com.google.zxing.BinaryBitmap
import unnamed.kr2
import unnamed.m32
import unnamed.mn1
import com.google.zxing.InvertedLuminanceSource
import unnamed.nz
import com.google.zxing.common.HybridBinarizer
import unnamed.ol1
import com.google.zxing.NotFoundException
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import unnamed.sq2
import unnamed.tq2
import unnamed.u42
import unnamed.uc
import com.google.zxing.BarcodeFormat
import unnamed.x72
import unnamed.x94
import unnamed.xc1
import unnamed.yc1
import unnamed.yx
import unnamed.zj1
import com.google.zxing.PlanarYUVLuminanceSource
import unnamed.zq2
import unnamed.zt

class KinkoScanView(context: Context, appContext: uc) : ay0(context, appContext) {

    // The preview is measured and laid out natively in onMeasure/onLayout.
    override val shouldUseAndroidLayout: Boolean = true

    private val previewView = cr2(context).apply {
        setImplementationMode(zq2.COMPATIBLE)
        setScaleType(ar2.FILL_CENTER)
    }

    // Sends { data: text } to JS for each decoded code.
    private val onScan by gg4<Map<String, String>>(this)

    /**
     * One thread analyzes frames one at a time, so the shared reader and lastText/lastAt are only
     * touched from this thread.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    private var provider: kr2? = null
    private var camera: eu? = null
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

    fun setTorch(on: Boolean) {
        torch = on
        // Before binding or after stop, camera is null and only the flag is stored, for start to
        // apply later.
        camera?.b()?.f(on)
    }

    private fun start() {
        // Without a lifecycle owner the camera is never bound; attaching again retries.
        val owner = (appContext.b() as? m32) ?: run {
            Log.w("KinkoScan", "no lifecycle owner, camera not started")
            return
        }

        // Get the shared camera provider, starting its initialization once.
        val providerImpl = kr2.b.a
        // Holding providerImpl.a makes concurrent starts share a single initialization future.
        val initFuture = synchronized(providerImpl.a) {
            // Repositories are keyed by device id on API 34 and up; older versions all share key
            // 0.
            val deviceId = if (Build.VERSION.SDK_INT >= 34) h2.f(context) else 0
            val repositories = g32.a
            val repository = synchronized(repositories) {
                var existing = repositories.get(deviceId)
                if (existing == null) {
                    existing = androidx.camera.lifecycle.a()
                    repositories.put(deviceId, existing)
                }
                existing as androidx.camera.lifecycle.a
            }
            providerImpl.e = repository
            var future: u42? = providerImpl.b as xc1?
            if (future == null) {
                val cameraX = nz(context, null)
                val pending = xc1.b(providerImpl.c as u42)
                val initStep = unnamed.x(7, cameraX)
                val initialized = hp1.Y(pending, dc0(13, initStep), iw3.D())
                val configure = fc0(providerImpl, cameraX, context, 1)
                val chained = hp1.Y(initialized, ge0(22, dc0(14, configure)), iw3.D())
                providerImpl.b = chained
                chained.a(yc1(chained, 0, mn1(8, providerImpl)), iw3.D())
                future = hp1.E(chained)
            }
            future
        }

        val providerFuture = hp1.Y(initFuture, ge0(22, x72(12, ak(25))), iw3.D())
        providerFuture.a({
            // The future may finish after the view was detached; then nothing is bound.
            if (isAttachedToWindow) {
                try {
                    val p = providerFuture.get() as kr2
                    provider = p

                    val previewConfig = zt(5)
                    val previewUseCaseConfig = tq2(bl2.c(previewConfig.y))
                    fl1.X(previewUseCaseConfig)
                    val preview = sq2(previewUseCaseConfig)
                    preview.r = sq2.y
                    preview.G(previewView.surfaceProvider)

                    // Backpressure strategy 0 keeps only the latest frame.
                    val analysisConfig = zt(3)
                    analysisConfig.y.m(ck1.y, 0)
                    val analysisUseCaseConfig = ck1(bl2.c(analysisConfig.y))
                    fl1.X(analysisUseCaseConfig)
                    val analysis = zj1(analysisUseCaseConfig)

                    val executor = analysisExecutor
                    // Analyzer that hands each frame to analyze().
                    val analyzer = dc0(12, this)
                    // The analyzer and its executor are swapped under analysis.q so a running
                    // pipeline never sees one without the other.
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

                    p.a.h()
                    val boundCamera = p.a(owner, yx.c, preview, analysis)
                    camera = boundCamera
                    // Reapplies a torch state set with setTorch before the camera was bound.
                    boundCamera.b()?.f(torch)
                } catch (e: Exception) {
                    Log.w("KinkoScan", "camera start failed", e)
                }
            }
        }, x94.o(context))
    }

    fun stop() {
        try {
            val provider = this.provider
            if (provider != null) {
                provider.a.h()
            }
        } catch (e: Exception) {
            Log.w("KinkoScan", "camera stop failed", e)
        }
        camera = null
    }

    private fun analyze(image: ol1) {
        try {
            // Only the first plane is read; its bytes are copied out before decoding.
            val plane = image.h()[0]
            val buf = plane.c()
            val bytes = ByteArray(buf.remaining())
            buf.get(bytes)

            val rowStride = plane.m()
            val width = image.b()
            val height = image.a()

            val source = PlanarYUVLuminanceSource(
                bytes, rowStride, height, 0, 0, width, height, false
            )

            // If the first decode finds nothing, one retry is made on the inverted image.
            val text = decode(source) ?: decode(InvertedLuminanceSource(source))
            if (text != null) report(text)
        } catch (e: Exception) {
            Log.w("KinkoScan", "analyze failed", e)
        } finally {
            // The image is closed even on failure, since an image left open keeps the analysis
            // from delivering more frames.
            image.close()
        }
    }

    private fun decode(source: LuminanceSource): String? {
        return try {
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            reader.decodeWithState(bitmap).text
        } catch (e: NotFoundException) {
            null
        } finally {
            // The reader is reset after every attempt so no state carries into the next frame.
            reader.reset()
        }
    }

    private fun report(text: String) {
        val now = System.currentTimeMillis()
        // The window counts from the last report: the same text at 0 ms, 1500 ms and 2100 ms is
        // reported at 0 and 2100.
        if (text == lastText && now - lastAt < 2000) return
        lastText = text
        lastAt = now

        // analyze runs on the executor thread, so the event is posted to the view's UI thread.
        post { (onScan as e6).l(mapOf("data" to text)) }
    }
}
