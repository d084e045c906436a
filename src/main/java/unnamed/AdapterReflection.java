/*
 * Looks up three private list-view selection methods once, when the class is first loaded, and
 * makes them callable through reflection. Callers should check reflectionReady before using any of
 * the handles. A lookup can fail partway, and then the earlier handles are set while the later
 * ones stay null.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public abstract class AdapterReflection{

    public static final Method positionSelectorMethod;
    public static final Method setSelectedPositionIntMethod;
    public static final Method setNextSelectedPositionIntMethod;
    public static final boolean reflectionReady;
    static{
        // Locals collect the results, because a static final field can be assigned only once; the
        // finally block then publishes whatever was found.
        boolean ready=false;
        Method positionSelector=null, setSelectedPositionInt=null, setNextSelectedPositionInt=null;
        try {
            positionSelector=AbsListView.class.getDeclaredMethod("positionSelector", int.class, View.class, boolean.class, float.class, float.class);
            positionSelector.setAccessible(true);
            setSelectedPositionInt=AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            setSelectedPositionInt.setAccessible(true);
            setNextSelectedPositionInt=AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            setNextSelectedPositionInt.setAccessible(true);
            // This is reached only after all three lookups and setAccessible calls succeed, so a
            // true flag means none of the handles is null.
            ready=true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }finally{
            positionSelectorMethod=positionSelector;
            setSelectedPositionIntMethod =setSelectedPositionInt;
            setNextSelectedPositionIntMethod=setNextSelectedPositionInt;
            reflectionReady=ready;
        }
    }



}
