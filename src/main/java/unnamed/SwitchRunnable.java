/*
 * Packs a kind code, a target, a data object and an int into one Runnable; run casts target and
 * data to match kind and calls one of five callbacks. The typed constructors fix the kind: 4 for a
 * toast and 2 for a result handler, while the general one takes any kind. Kinds other than 0 to 3
 * all fall to the toast call.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;

import com.facebook.react.modules.toast.ToastModule;

public final class SwitchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public final Object data;
    public final int requestCode;

    public SwitchRunnable(ToastModule toastModule, String message, int code) {
        this.kind = 4;
        this.target = toastModule;
        this.data = message;
        this.requestCode = code;
    }

    // kind selects which callback receives the stored values
    @Override
    public final void run() {
        int kind = this.kind;
        int requestCode = this.requestCode;
        Object data = this.data;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((ResultRegistry) target).dispatchResult(requestCode, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) data));
                return;
            case 1:
                ((ErrorCallback) target).onError(requestCode, (CharSequence) data);
                return;
            case 2:
                ((ResultHandler) target).handle(ResultMapper.map((ResultPayload) data), requestCode);
                return;
            case 3:
                ((IndexedListener) ((ListenerHolder) target).listener).onItem(requestCode, data);
                return;
            default:
                // Reached by kind 4 and by any other value outside 0 to 3.
                ToastModule.a((ToastModule) target, (String) data, requestCode);
                return;
        }
    }

    public SwitchRunnable(int requestCode, int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.requestCode = requestCode;
    }

    public SwitchRunnable(ResultHandler handler, ResultMapper mapper, ResultPayload payload, int code) {
        this.kind = 2;
        this.target = handler;
        this.data = payload;
        this.requestCode = code;
    }
}
