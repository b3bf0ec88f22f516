/*
 * Stand-in for BaseRequestListener of the old Facebook SDK samples, which the SDK jar (3.23.1)
 * does not hold: the base of the listeners that AsyncFacebookRunner.request reports to. Each
 * listener of this code answers all five callbacks itself.
 */
package com.facebook.android;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
