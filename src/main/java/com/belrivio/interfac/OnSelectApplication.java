/*
 * Callback offering a list of application strings for the implementer to choose from.
 */
package com.belrivio.interfac;

import java.util.List;

public interface OnSelectApplication
{
	void selectApplication(List<String> AppList);
}
