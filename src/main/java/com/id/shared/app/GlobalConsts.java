package com.id.shared.app;

/**
 * Fraction between 0 and 1, where 0.9 means 90 percent. It is public and non-final, so it can be
 * changed at runtime.
 */
public class GlobalConsts{
	/*
	 * maximale CPU-Last als Anteil
	 */
	public static double maxCPULoad=0.9;
}
