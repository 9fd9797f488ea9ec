package com.renrelio.hybrid;

/**
 * Marks the activity that hosts the web pages. The page calls reach HomeScreen through
 * WebAppInterface; no method of BaseActivity is declared by this interface.
 */
public interface JavaScriptCallback {
}
