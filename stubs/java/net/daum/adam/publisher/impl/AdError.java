/*
 * Stand-in for the AdAM SDK's error kinds, which are not served here.
 */
package net.daum.adam.publisher.impl;

public enum AdError {
	NO_AD
}
