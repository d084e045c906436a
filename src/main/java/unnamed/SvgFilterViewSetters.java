/*
 * Setter contract for a filter view's props: string setters for name and units, Dynamic setters
 * for x, y, width and height, each given the target View.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.Dynamic;

public interface SvgFilterViewSetters extends ViewPropertySetters {
    void setFilterUnits(View view, String str);

    void setHeight(View view, Dynamic dynamic);

    void setName(View view, String str);

    void setPrimitiveUnits(View view, String str);

    void setWidth(View view, Dynamic dynamic);

    void setX(View view, Dynamic dynamic);

    void setY(View view, Dynamic dynamic);
}
