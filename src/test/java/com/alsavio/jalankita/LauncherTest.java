/*
 * Checks that the login screen shows the email and password hints and the login button label from
 * string resources. Singletons are reset before and after, so no other test's server address or
 * session carries over.
 */
package com.alsavio.jalankita;

import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    @After
    public void reset() throws Exception {
        Harness.resetSingletons();
    }

    @Test
    public void launcherShowsLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(activity.getString(R.string.hint_email), ((EditText) activity.findViewById(R.id.email)).getHint());
        assertEquals(activity.getString(R.string.hint_password), ((EditText) activity.findViewById(R.id.password)).getHint());
        assertEquals(activity.getString(R.string.action_login), ((Button) activity.findViewById(R.id.bLogin)).getText());
    }
}
