/*
 * Shows a dialog whose content, title, options menu and lifecycle calls are handed to a
 * DialogDelegateImpl created on first use. A theme id of 0 is replaced by the context theme's
 * dialogTheme attribute, both for the platform dialog and for the delegate. Before content is
 * added, set or looked up, the view tree is prepared and the delegate installs its decor. Key
 * events go through a KeyDispatcher, which can reach the platform handling again through
 * dispatchKeyEventSuper.
 */
package unnamed;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartanex.kinko.R;

public abstract class BaseDialog extends LifecycleDialog implements DialogCallback {
    /**
     * Null until getDelegate first runs; the constructor calls it, so every later method sees the
     * same instance.
     */
    public DialogDelegateImpl delegate;

    public final KeyDispatcher dispatcher;

    // Falls back to the theme's dialogTheme attribute when no theme is given
    private static int resolveThemeResId(ContextThemeWrapper context, int themeResId) {
        if (themeResId == 0) {
            TypedValue typedValue = new TypedValue();
            // Passing true resolves references, so resourceId holds the final style rather than an
            // attribute reference.
            context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
            themeResId = typedValue.resourceId;
        }
        return themeResId;
    }

    public BaseDialog(ContextThemeWrapper context, int themeResId) {
        // The super constructor needs the theme before any field exists, so the fallback is
        // resolved in a static helper.
        super(context, resolveThemeResId(context, themeResId));
        this.dispatcher = new KeyDispatcher(this);
        DialogDelegate delegate = getDelegate();

        // The parameter itself is still 0 after the static call, so the fallback is repeated to
        // give the delegate the same theme the dialog was built with.
        if (themeResId == 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
            themeResId = typedValue.resourceId;
        }

        ((DialogDelegateImpl) delegate).themeResId = themeResId;
        // The delegate's onCreate runs here and again from onCreate(Bundle) once the dialog is
        // created.
        delegate.onCreate();
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        ensureViewTree();
        DialogDelegateImpl delegate = (DialogDelegateImpl) getDelegate();
        delegate.ensureContentInstalled();
        // The content frame lives inside decorRoot, which only exists after
        // ensureContentInstalled.
        ViewGroup viewGroup = delegate.decorRoot.findViewById(android.R.id.content);
        viewGroup.addView(view, params);
        // Tells the window's callback that content changed, as setContentView would.
        delegate.windowCallback.dispatchContentChanged(delegate.window.getCallback());
    }

    public final DialogDelegate getDelegate() {
        if (this.delegate == null) {
            DelegateState sharedState = DialogDelegate.sharedState;
            // The dialog is passed twice, filling two separate roles, one of them its
            // DialogCallback.
            this.delegate = new DialogDelegateImpl(getContext(), getWindow(), this, this);
        }
        return this.delegate;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The delegate is torn down only after the platform dismissal has run.
        getDelegate().onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        View decorView = getWindow().getDecorView();
        // Goes through the dispatcher first; the dialog's own handling stays reachable through
        // dispatchKeyEventSuper.
        return KeyEvents.dispatch(this.dispatcher, decorView, this, keyEvent);
    }

    /**
     * Calling dispatchKeyEvent here would loop back into the dispatcher, so the platform method is
     * called directly.
     */
    public final boolean dispatchKeyEventSuper(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final View findViewById(int id) {
        DialogDelegateImpl delegate = (DialogDelegateImpl) getDelegate();
        // Installing the decor first means lookups made before setContentView still find views in
        // the delegate's layout.
        delegate.ensureContentInstalled();
        return delegate.window.findViewById(id);
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delegate is prepared before the platform onCreate and finishes its setup after it.
        getDelegate().onPreCreate();
        super.onCreate(savedInstanceState);
        getDelegate().onCreate();
    }

    @Override
    public final void onStop() {
        super.onStop();
        DialogDelegateImpl delegate = (DialogDelegateImpl) getDelegate();
        // initActionBar may create the bar, so it must run before the field is read; animation is
        // then turned off for the stopped dialog.
        delegate.initActionBar();
        DialogActionBar actionBar = delegate.actionBar;
        if (actionBar != null) {
            actionBar.setAnimationEnabled(false);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureViewTree();
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource is resolved to text here because the delegate only accepts a CharSequence
        // title.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public void setContentView(View view) {
        ensureViewTree();
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureViewTree();
        getDelegate().setContentView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitle(title);
    }
}
