package com.renrelio.hybrid;

/**
 * What the fragments ask of their host activity's fragment container.
 */
public interface FragmentCallback {

    void clearFragmentStack(int stackIndex);

    void handleBackButton();

    void hideFragmentContainer();

    void removeCurrentFragment();
}
