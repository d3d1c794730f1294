/*
 * Callback reporting an error, with its details carried in an Intent.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnError {
    void onError(Intent data);
}
