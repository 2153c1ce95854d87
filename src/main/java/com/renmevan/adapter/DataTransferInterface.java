/*
 * Callback through which a palette cell hands its color string onward.
 */
package com.renmevan.adapter;

public interface DataTransferInterface {

	public void setValues(String color);
}
