/*
 * Lists the block kinds FLAT, DARK, MOON and STAR, plus NONE.
 */
package esa.neliota.observation.gui;

public enum NeliotaBlockType {
	NONE, FLAT, DARK, MOON, STAR;
}
