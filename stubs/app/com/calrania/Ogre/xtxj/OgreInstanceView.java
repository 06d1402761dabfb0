// Stand-in for the native game engine's view class: only the screenshot flag the app uses.
package com.calrania.Ogre.xtxj;

public class OgreInstanceView {
    public static int m_doScreenShot = 0;
}
