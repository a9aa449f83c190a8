/*
 * Holds raw image bytes, a GIF flag, dimensions and a duration.
 */
package com.zalbedor.model;

public class Movie_Main{
	public byte[] bytes=null;
	public Boolean gif=false;
	public int width;
	public int height;
	public int duration;
}
