/*
 * Keeps key-value strings in the private SharedPreferences file m6_guestlogin, and the guest
 * account text in the file m6_guest under getFilesDir; FileUtils and the login classes call
 * through here.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's stored values (SharedPreferences) and the guest account file in the app's files
 * folder.
 */
public class ShareReference {
    private static final String PREFS = "m6_guestlogin";
    private static final String GUEST_FILE = "m6_guest";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void storeSes(Context ctx, String value, String key) {
        // commit writes synchronously, so a value stored by loginSucceeded can be read by the very
        // next call.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static String getSes(Context ctx, String key) {
        // Returns null for a key that is missing or has been removed.
        return prefs(ctx).getString(key, null);
    }

    public static String get(Context ctx, String key) {
        return getSes(ctx, key);
    }

    public static boolean checkExist(Context ctx) {
        // Becomes true once a guest account has been written.
        return new File(ctx.getFilesDir(), GUEST_FILE).exists();
    }

    public static String readFile(Context ctx) {
        File file = new File(ctx.getFilesDir(), GUEST_FILE);
        // A missing file has length 0 here; opening it then fails, and readFile returns null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(Context ctx, String text) {
        // Overwrites the whole file; returns false if the file cannot be written.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), GUEST_FILE))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
