/*
 * Random helpers: an approximately standard normal value, normal values that are scaled, rounded
 * and clamped, and uniform picks from arrays.
 */
package com.library.zts;

public class ZTSRandomize {
	/**
	 * Sums three uniform values in [-1, 1). Each has variance 1/3, so the sum has variance 1 and
	 * lies in [-3, 3).
	 */
	public double rnd_snd() {
		return (Math.random()*2-1)+(Math.random()*2-1)+(Math.random()*2-1);
	}

	public long rnd(double mean,double stdev) {
		return(Math.round(this.rnd_snd()*stdev+mean));
	}

	public long rndBordered(double mean, double stdev, long chopMin, long chopMax) {
		long r = rnd(mean, stdev);
		if (r > chopMax) r=chopMax; 
		if (r < chopMin) r=chopMin;
		return(r);
	}

	/**
	 * @param size
	 * @return 0 <= result < size
	 */
	public static int getRandomItemOfSize0Based(int size) {
		return((int)(Math.random()*size));
	}
	
	public static int arrayGetRandom(int[] array) {
		int rnd=(int) (Math.random()*array.length);
		return(array[rnd]);
	}

	public static <T> T arrayGetRandom(T[] array) {
		int rnd=(int) (Math.random()*array.length);
		return(array[rnd]);
	}

}
