/* Stand-in for the Facebook SDK (sign-in and sharing service, not rebuilt). */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** true when the result belonged to a Facebook dialog; the stand-in's dialogs return none */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
