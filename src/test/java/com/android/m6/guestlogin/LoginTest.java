package com.android.m6.guestlogin;

import static com.calrania.Ogre.xtxj.TestSupport.click;
import static com.calrania.Ogre.xtxj.TestSupport.texts;
import static com.calrania.Ogre.xtxj.TestSupport.topDialog;
import static com.calrania.Ogre.xtxj.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.m6.guestlogin.utils.ShareReference;
import com.calrania.Ogre.xtxj.GameServer;
import com.calrania.Ogre.xtxj.OgreInstanceActivity;
import com.calrania.Ogre.xtxj.QuDaoActivity;
import com.calrania.Ogre.xtxj.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GameServer server;
    private QuDaoActivity game;
    private final List<String> sent = OgreInstanceActivity.sentToGame;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.gameServer();
        sent.clear();
        game = Robolectric.buildActivity(QuDaoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void guestButtonCreatesGuestAndSendsItToGame() {
        game.openSDKLogin();
        until(() -> topDialog() != null);
        assertEquals("Đăng nhập | Zalo | Chơi ngay", texts(topDialog()));
        click("Chơi ngay");
        until(() -> !sent.isEmpty());
        assertTrue(sent.get(0), sent.get(0).matches("0 \\[password, [0-9a-f]+, username, \\d+\\]"));
        assertTrue(ShareReference.checkExist(game));
    }
}
