/*
 * Names each kind of resource value a lookup can be asked for.
 */
package com.app.resource;

public enum ResourceType {
	Animation, Xml, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize, Drawable,
	Movie, Integer, Boolean, IntArray, String, Text, StringArray, TextArray
}
