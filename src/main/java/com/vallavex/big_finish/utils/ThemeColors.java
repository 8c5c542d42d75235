/*
 * Immutable holder for the four color ints that ThemeGenerator derives from artwork and passes on
 * as one theme. Each value is fixed in the constructor.
 */
package com.vallavex.big_finish.utils;

public class ThemeColors {

    private final int mPrimaryDark;
    private final int mPrimary;
    private final int mAccent;
    private final int mBackgroundDark;

    public ThemeColors(int primaryDark, int primary, int accent, int backgroundDark){
        mPrimaryDark = primaryDark;
        mPrimary = primary;
        mAccent = accent;
        mBackgroundDark = backgroundDark;
    }

    public int getPrimaryDark() {
        return mPrimaryDark;
    }

    public int getPrimary(){
        return mPrimary;
    }

    public int getAccent(){
        return mAccent;
    }

    public int getBackgroundDark(){
        return mBackgroundDark;
    }
}
