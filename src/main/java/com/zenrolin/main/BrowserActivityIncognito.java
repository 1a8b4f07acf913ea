package com.zenrolin.main;

/**
 * Base of the incognito browser: the browser itself; MainActivityIncognito leaves out the history.
 */
public class BrowserActivityIncognito extends BrowserActivity {
}
