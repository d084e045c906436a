// Stands in for React Native's ReactActivity: onCreate lets the delegate from y() set the React root;
// back presses go to b(), whose default is the activity's own back handling.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public abstract class m03 extends Activity implements m32 {
    protected abstract p03 y();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        y().a(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        b();
    }

    public void b() {
        super.onBackPressed();
    }
}
