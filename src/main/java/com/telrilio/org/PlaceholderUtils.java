/*
 * Final class that declares no fields or methods.
 */
package com.telrilio.org;

public final class PlaceholderUtils {

}
