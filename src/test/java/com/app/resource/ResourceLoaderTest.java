/*
 * Checks under Robolectric that ResourceLoader.loadResource returns the right value type for each
 * ResourceType, comparing against the app's own resources or against Resources lookups of
 * framework ids. It also checks that a null context or id 0 gives null instead of a value.
 */
package com.app.resource;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

import com.telrilio.scan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheResourceOfEachType() {
        assertEquals("userName", ResourceLoader.loadResource(ResourceType.String, context, R.string.username));
        // Text returns a CharSequence, so it is compared through toString.
        assertEquals("userName", ResourceLoader.loadResource(ResourceType.Text, context, R.string.username).toString());
        assertTrue(ResourceLoader.loadResource(ResourceType.Animation, context, R.anim.shake) instanceof Animation);
        assertTrue(ResourceLoader.loadResource(ResourceType.Drawable, context, R.drawable.home) instanceof Drawable);
        // This resolves to assertEquals(Object, Object), so the Color case must return a boxed
        // Integer equal to black's int value.
        assertEquals(Color.BLACK, ResourceLoader.loadResource(ResourceType.Color, context, android.R.color.black));
        assertEquals(context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size),
                ResourceLoader.loadResource(ResourceType.DimensionPixelSize, context, android.R.dimen.app_icon_size));
        assertEquals(context.getResources().getInteger(android.R.integer.config_shortAnimTime),
                ResourceLoader.loadResource(ResourceType.Integer, context, android.R.integer.config_shortAnimTime));
        // The cast requires the StringArray case to return a String[].
        assertArrayEquals(context.getResources().getStringArray(android.R.array.emailAddressTypes),
                (String[]) ResourceLoader.loadResource(ResourceType.StringArray, context, android.R.array.emailAddressTypes));
    }

    @Test
    public void nullContextOrIdBelowOneGivesNull() {
        assertNull(ResourceLoader.loadResource(ResourceType.String, null, R.string.username));
        // Resource id 0 is never valid, so the result must be null.
        assertNull(ResourceLoader.loadResource(ResourceType.String, context, 0));
    }
}
