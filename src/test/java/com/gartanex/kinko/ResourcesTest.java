package com.gartanex.kinko;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void relayCountFormats() {
        assertEquals("2 of 3 relays connected",
            RuntimeEnvironment.getApplication().getString(R.string.kinko_relays_connected, 2, 3));
    }
}
