/*
 * Looks up an Android resource by id and returns it as a plain Object, choosing the Resources or
 * AnimationUtils call from the requested ResourceType. Callers must cast the result to the type
 * that call returns, and must handle null when nothing was loaded.
 */
package com.app.resource;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResourceLoader {
    public ResourceLoader() {
    }

    /**
     * Returns null without touching resources when the context is null or the id is below 1,
     * because generated resource ids are positive. An id that passes this check but does not exist
     * makes the underlying Resources call throw NotFoundException rather than return null.
     */
    public static Object loadResource(ResourceType type, Context context, int resId) {
        Object resource = null;
        if(context != null && resId >= 1) {
            switch (type) {
                case Animation: {
                    resource = AnimationUtils.loadAnimation(context, resId);
                    break;
                }
                case Xml: {
                    resource = context.getResources().getXml(resId);
                    break;
                }
                case Color: {
                    // getColor returns an int, so the result comes back boxed as an Integer.
                    // Likewise the Dimension branch boxes to Float, the pixel-offset, pixel-size
                    // and Integer branches box to Integer, and the Boolean branch boxes to
                    // Boolean.
                    resource = context.getResources().getColor(resId);
                    break;
                }
                case ColorStateList: {
                    resource = context.getResources().getColorStateList(resId);
                    break;
                }
                case Dimension: {
                    resource = context.getResources().getDimension(resId);
                    break;
                }
                case DimensionPixelOffset: {
                    resource = context.getResources().getDimensionPixelOffset(resId);
                    break;
                }
                case DimensionPixelSize: {
                    resource = context.getResources().getDimensionPixelSize(resId);
                    break;
                }
                case Drawable: {
                    resource = context.getResources().getDrawable(resId);
                    break;
                }
                case Movie: {
                    resource = context.getResources().getMovie(resId);
                    break;
                }
                case Integer: {
                    resource = context.getResources().getInteger(resId);
                    break;
                }
                case Boolean: {
                    resource = context.getResources().getBoolean(resId);
                    break;
                }
                case IntArray: {
                    resource = context.getResources().getIntArray(resId);
                    break;
                }
                case String: {
                    resource = context.getResources().getString(resId);
                    break;
                }
                case Text: {
                    resource = context.getResources().getText(resId);
                    break;
                }
                case StringArray: {
                    resource = context.getResources().getStringArray(resId);
                    break;
                }
                case TextArray: {
                    resource = context.getResources().getTextArray(resId);
                    break;
                }
                // Any type without a branch ends up here, so the method returns null, just as it
                // does for a rejected id.
                default: {
                    break;
                }
            }
        }

        return resource;
    }
}
