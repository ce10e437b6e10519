package com.cyrotec.app.mass.manager;

import android.content.Intent;

import com.cyrotec.app.dynamicload.core.runtime.PluginInstrumentation;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * What the managers' tests share: the activity starts the framework was asked for, and pictures.
 */
public final class Starts {
    private Starts() {
    }

    /**
     * The next start: PluginInstrumentation hands starts to the Instrumentation it wraps, whose
     * shadow keeps them.
     */
    public static Intent next() {
        Object base = ReflectionHelpers.getField(PluginInstrumentation.getInstance(), "baseInstrumentation");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(base), "getNextStartedActivity");
    }

    /**
     * A picture of one colour in the given format ("png" or "jpg").
     */
    public static byte[] picture(int width, int height, int rgb, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
