/*
 * Maps each supported playback speed to its float multiplier and back; fromFloat returns null for
 * any float that is not one of the four listed values.
 */
package com.vallavex.big_finish.mediaPlayerService;

public enum PlaybackRate {
    NORMAL(1f),
    ONE_AND_ONE_QUARTER(1.25f),
    DOUBLE(2.0f),
    THREE_QUARTERS(0.75f);

    private final float value;

    PlaybackRate(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Uses exact float equality, so 1.25f gives ONE_AND_ONE_QUARTER but 1.2f gives null.
     */
    public static PlaybackRate fromFloat(float value){
        if(value == NORMAL.value){
            return NORMAL;
        }else if(value == ONE_AND_ONE_QUARTER.value){
            return ONE_AND_ONE_QUARTER;
        }else if(value == DOUBLE.value){
            return DOUBLE;
        }else if(value == THREE_QUARTERS.value){
            return THREE_QUARTERS;
        }else{
            return null;
        }
    }
}
