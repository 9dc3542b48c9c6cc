/*
 * Lets a fragment be refreshed in place with a new ind value.
 */
package com.welletra.daldenia;

public interface UpdateableFragment {
	public void update(int ind);
}
