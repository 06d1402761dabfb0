// Stand-in for the native game engine's JNI bridge: keeps the channel name instead of passing it to native code.
package com.calrania.Ogre.xtxj;

public class OgreJNILib {
    public static String quDao;

    public static void setQuDao(String name) {
        quDao = name;
    }
}
