package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import fentario.h5.ui.WelcomeActivity;

public class StartTest extends AppTest {
    @Test
    public void newInstallReachesSignIn() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertTrue(server.requests.contains("config/getServerConfigs"));
        assertEquals(welcome.getString(unnamed.R.string.login_qq),
                ((android.widget.Button) welcome.findViewById(unnamed.R.id.welcome_qq)).getText().toString());
    }
}
