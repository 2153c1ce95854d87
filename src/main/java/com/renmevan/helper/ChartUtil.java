package com.renmevan.helper;

/**
 * Pixels are numbered row by row. With x_width 10, index 23 is x 3, y 2, and convert2DTo1D(3, 2,
 * 10) gives 23 again.
 */
public class ChartUtil {

	/**
	 * Method to convert pixel number to x coordinate. Based on width of the
	 * image.
	 * 
	 * @param index
	 *            Pixel number in 1D space
	 * @param x_width
	 *            Width of the image
	 * @return x coordinate of the pixel number
	 */
	public static int convert1DtoX(int index, int x_width) {
		return (index % x_width);
	}

	/**
	 * Method to convert pixel number to y coordinate. Based on width of the
	 * image.
	 * 
	 * @param index
	 *            Pixel number in 1D space
	 * @param x_width
	 *            Width of the image
	 * @return y coordinate of the pixel number
	 */
	public static int convert1DtoY(int index, int x_width) {
		// x_width must be nonzero, or the division throws ArithmeticException.
		return (index / x_width);
	}

	/**
	 * Method to convert 2D coordinates to a 1D pixel index.
	 * 
	 * @param x
	 *            x coordinate in 2D space
	 * @param y
	 *            y coordinate in 2D space
	 * @param x_width
	 *            Width of the image
	 * @return Pixel number in 1D space
	 */
	public static int convert2DTo1D(int x, int y, int x_width) {
		return (y * x_width + x);
	}
}
