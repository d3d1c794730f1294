/*
 * Contract for editing entered text and checking it for completion and a password match.
 */
package com.belrivio.pinpad;

public interface TextViewHelperInterface {

	void clean();

	void add(String string);

	void back();

	boolean isFinished();

	void addPins(int start, int end);

	boolean  isPwdCorrect(String pwdString);


}
