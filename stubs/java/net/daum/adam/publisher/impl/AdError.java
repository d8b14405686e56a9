package net.daum.adam.publisher.impl;

/**
 * Stand-in for the AdAM SDK's error kinds, which are not served here.
 */
public enum AdError {
	NO_AD
}
