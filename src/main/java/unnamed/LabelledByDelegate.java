/*
 * Accessibility delegate that first runs the default node setup, then marks the node as labelled
 * by the edit text inside the held input layout.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

public final class LabelledByDelegate extends View.AccessibilityDelegate {
    public final TextInputHolder holder;

    public LabelledByDelegate(TextInputHolder textInputHolder) {
        super();
        this.holder = textInputHolder;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        EditText editText = this.holder.inputLayout.getEditText();
        // If the layout has no edit text at that moment, the node gets no label link.
        if (editText != null) {
            accessibilityNodeInfo.setLabeledBy(editText);
        }
    }
}
