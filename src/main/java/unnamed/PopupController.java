/*
 * Operations on a list popup: visibility and dismissal, size and offsets, background, title, and
 * the adapter supplying its rows.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface PopupController {

    int getHeight();

    int getWidth();

    boolean isShowing();

    void dismiss();

    Drawable getBackground();

    CharSequence getTitle();

    void setAdapter(ListAdapter adapter);

    void setBackground(Drawable drawable);

    void setHorizontalOffset(int offset);

    void setVerticalOffset(int offset);

    void setSize(int width, int height);

    void setTitle(CharSequence title);

    void setWidth(int width);
}
