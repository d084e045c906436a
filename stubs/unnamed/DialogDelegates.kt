// Stand-ins for the AppCompat and androidx.activity pieces (bundled, minified) that BaseDialog uses:
// LifecycleDialog (ComponentDialog), DialogCallback (AppCompatCallback), DialogDelegate and
// DialogDelegateImpl (AppCompatDelegate and its implementation), DelegateState (the delegate's shared
// static state), DialogActionBar (the window's action bar), KeyDispatcher and KeyEvents
// (KeyEventDispatcher and its component).
package unnamed

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

open class LifecycleDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /** Tags the decor view with this dialog as the owner of its view tree. */
    fun ensureViewTree() {
        window!!.decorView.setTag(this)
    }
}

interface DialogCallback

class DelegateState

class DialogActionBar {
    /** The stand-in bar has no show/hide animation to switch. */
    fun setAnimationEnabled(enabled: Boolean) {}
}

class KeyDispatcher(@JvmField val dialog: BaseDialog)

object KeyEvents {
    /** Hands the key to the dialog's platform dispatch, past its own dispatchKeyEvent. */
    @JvmStatic fun dispatch(dispatcher: KeyDispatcher?, root: View?, callback: Any?, event: KeyEvent): Boolean =
        dispatcher != null && dispatcher.dialog.dispatchKeyEventSuper(event)
}

abstract class DialogDelegate {
    abstract fun onPreCreate()
    abstract fun onCreate()
    abstract fun onDestroy()
    abstract fun invalidateOptionsMenu()
    abstract fun setContentView(layoutResID: Int)
    abstract fun setContentView(view: View)
    abstract fun setContentView(view: View, params: ViewGroup.LayoutParams)
    abstract fun setTitle(title: CharSequence?)

    companion object {
        @JvmField val sharedState = DelegateState()
    }
}

/** Content goes into the window's own content frame; there is no title bar to show the title. */
class DialogDelegateImpl(@JvmField val context: Context, @JvmField val window: Window, callback: DialogCallback, host: Any) : DialogDelegate() {
    @JvmField var themeResId = 0
    @JvmField var decorRoot: ViewGroup? = null
    @JvmField var actionBar: DialogActionBar? = null
    @JvmField val windowCallback = ContentNotifier()

    class ContentNotifier {
        fun dispatchContentChanged(callback: Window.Callback?) {
            callback?.onContentChanged()
        }
    }

    fun ensureContentInstalled() {
        if (decorRoot == null) decorRoot = window.decorView as ViewGroup
    }

    fun initActionBar() {
        ensureContentInstalled()
        if (actionBar == null && window.hasFeature(Window.FEATURE_ACTION_BAR)) actionBar = DialogActionBar()
    }

    /** The platform inflater serves: there is no view factory to install. */
    override fun onPreCreate() {}

    override fun onCreate() {}

    override fun onDestroy() {
        actionBar = null
    }

    override fun invalidateOptionsMenu() {
        window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL)
    }

    private fun content(): ViewGroup {
        ensureContentInstalled()
        return decorRoot!!.findViewById<ViewGroup>(android.R.id.content).also { it.removeAllViews() }
    }

    override fun setContentView(layoutResID: Int) {
        LayoutInflater.from(context).inflate(layoutResID, content())
        windowCallback.dispatchContentChanged(window.callback)
    }

    override fun setContentView(view: View) =
        setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        content().addView(view, params)
        windowCallback.dispatchContentChanged(window.callback)
    }

    override fun setTitle(title: CharSequence?) {}
}
