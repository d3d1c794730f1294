/*
 * Callback giving the card search type as an int plus an Intent.
 */
package com.belrivio.interfac;

import android.content.Intent;

public interface OnFindingCard
{
    void findingCard(int searchCardTpe, Intent data);
}
