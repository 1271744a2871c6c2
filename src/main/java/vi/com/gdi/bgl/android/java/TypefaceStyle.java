/*
 * Holds a Typeface and a style int, defaulting to null and 0.
 */
package vi.com.gdi.bgl.android.java;

import android.graphics.Typeface;

class TypefaceStyle {
	Typeface typeface = null;
	int style = 0;
}
