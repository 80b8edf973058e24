// Stand-in for the PhotoView library (com.bm.library), written for this project.
package com.bm.library;

/** State of a PhotoView's image: zoom and offset of the image within the view. */
public class Info {
	final float scale;
	final float dx;
	final float dy;

	Info(float scale, float dx, float dy) {
		this.scale = scale;
		this.dx = dx;
		this.dy = dy;
	}
}
