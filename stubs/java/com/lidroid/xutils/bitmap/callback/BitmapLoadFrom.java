/* Small working replacement for xUtils 2 (not served by Maven Central): only what the app calls. */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
