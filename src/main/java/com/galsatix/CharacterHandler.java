/*
 * Declares the operations for passing key codes, text, backspace and key-event codes to an
 * implementer.
 */
package com.galsatix;

public interface CharacterHandler {
	void    handleCharacter(int primaryCode, int[] keyCodes);
	void    handleSpecialCharacter(int primaryCode);
	void    handleText(String text);
	void    appendText(String text);
	void    handleBackspace();
	void 	keyDownUp(int keyEventCode);
}
