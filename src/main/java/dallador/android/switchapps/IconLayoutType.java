/*
 * Names the five shapes an icon can be laid out in.
 */
package dallador.android.switchapps;

public enum IconLayoutType {
	DEFAULT,
	ROUNDED_CORNER,
	ROUNDED_CORNER_WITH_CROPPING,
	CIRCULAR,
	CIRCULAR2;
}
