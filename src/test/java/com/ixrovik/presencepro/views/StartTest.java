package com.ixrovik.presencepro.views;

import android.content.Intent;

import com.ixrovik.presencepro.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void signedOutSplashLeadsToTheWelcomeScreen() {
        PPIntroActivity splash = launch(PPIntroActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next = nextScreen(splash);
        assertEquals(PPRegisterOrSigninActivity.class.getName(), next.getComponent().getClassName());
        PPRegisterOrSigninActivity welcome = launch(PPRegisterOrSigninActivity.class, next);
        assertTrue(shows(welcome.getWindow().getDecorView(), "Sign in"));
    }
}
