package com.torromex.animarium;

import static org.junit.Assert.assertTrue;

import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLoaderPlaysThenTheMainScreenShowsTheGame() {
        Device phone = Phone.start(null, null);
        String loader = phone.screen();
        assertTrue(loader, loader.startsWith("LoaderScreen") && loader.contains("SpineActor"));
        Jobs.until(phone, 30, () -> phone.currentScreen() instanceof MainScreen); // one app: two would share the SQBA download folder
        Play.shows(phone, "TopPanelActor");
        Play.shows(phone, "CollectorActor Jo");
    }
}
