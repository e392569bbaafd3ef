package app.prefs2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecretMaskerTest {

    @Test
    public void passwordIsMaskedWhenAnotherFieldHasNoValue() {
        SecretMasker.enabled = true;

        assertEquals("FUN=S2001;NOTE;PWD=************;",
                SecretMasker.maskSensitive("FUN=S2001;NOTE;PWD=1234;"));
    }
}
