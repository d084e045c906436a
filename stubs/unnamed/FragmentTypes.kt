// Stand-ins for the bundled-library types (minified) that the small fragments only name or build,
// by user: ComponentRegistry (Component: CameraX's Quirk), Continuation (ExecutionContext: the
// coroutine context), EnumParameter (ParameterSpec, ParameterValue), EventKindRanks (RankMap and
// the five kind objects), InputMatcher (InputMatcherImpl, MatchCandidate), ListenerRegistry
// (ScreenListener), ListenerWrapper (Listener, ListenerExecutor), CameraPrioritiesChanged
// (CameraEvent), ShortValueSource (ValueSource, ShortValue), SvgFilterViewSetters
// (ViewPropertySetters: React Native's generated view-manager interface), LabelledByDelegate
// (TextInputHolder: Material's end-icon delegate, holding its TextInputLayout), LogHelper (LogWriter:
// the logging delegate over android.util.Log, and LogTag, a tag class).
package unnamed

import android.util.Log
import com.google.android.material.textfield.TextInputLayout

interface Component

interface ExecutionContext

interface ParameterSpec

abstract class ParameterValue(@JvmField val spec: ParameterSpec)

class RankMap(private val ranks: HashMap<Any, Int> = HashMap()) {
    fun put(key: Any, rank: Int) {
        ranks[key] = rank
    }

    /** A copy that later puts do not change. */
    fun build() = RankMap(HashMap(ranks))
}

object KindAlpha

object KindBeta

object KindGamma

object KindDelta

object KindEpsilon

class InputMatcherImpl(@JvmField val kind: Int)

interface MatchCandidate

interface ScreenListener

interface Listener

interface ListenerExecutor

abstract class CameraEvent

abstract class ValueSource {
    abstract fun create(): Any
}

class ShortValue(@JvmField val value: Short)

interface ViewPropertySetters

class TextInputHolder(@JvmField val inputLayout: TextInputLayout)

class LogTag

/** Writes through android.util.Log; levels below WARN are not loggable. */
object LogWriter {
    @JvmStatic fun isLoggable(level: Int) = level >= Log.WARN

    @JvmStatic fun log(tag: String?, level: Int, message: String?) {
        Log.println(level, tag, message.toString())
    }

    @JvmStatic fun logThrowable(level: Int, tag: String?, message: String?, throwable: Throwable?) {
        Log.println(level, tag, message + '\n' + Log.getStackTraceString(throwable))
    }
}
