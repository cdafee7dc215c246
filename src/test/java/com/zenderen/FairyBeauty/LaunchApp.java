package com.zenderen.FairyBeauty;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (see README): the host's part only. It starts the API stand-in,
 * launches LoginActivity as Android would, draws its frames, and writes what the screen shows to
 * target/screen-login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends ApiTestCase {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Bitmap bitmap = drawFrames(activity, 3000);
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
