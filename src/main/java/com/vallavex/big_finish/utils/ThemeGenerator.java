package com.vallavex.big_finish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;

public class ThemeGenerator {

    /**
     * Ranks by population only, within a mid lightness band, so the most common colour that is
     * neither near black nor near white wins.
     */
    private static final Target DOMINANT = new Target.Builder()
            .setPopulationWeight(1f)
            .setSaturationWeight(0f)
            .setLightnessWeight(0f)
            .setMaximumLightness(0.6f)
            .setMinimumLightness(0.1f)
            .setExclusive(false)
            .build();

    /**
     * Prefers light, saturated colours; non-exclusive, so it may pick the same swatch as DOMINANT.
     */
    private static final Target ACCENT = new Target.Builder()
            .setMinimumLightness(0.5f)
            .setTargetLightness( 0.74f)
            .setMaximumLightness(1f)
            .setMinimumSaturation(0.3f)
            .setTargetSaturation(0.7f)
            .setMaximumSaturation(1f)
            .setPopulationWeight(0.18f)
            .setSaturationWeight(0.22f)
            .setLightnessWeight(0.6f)
            .setExclusive(false)
            .build();

    public static void generateTheme(final Context context, final Bitmap artwork) {
        // Clearing the default targets and filters leaves only the two custom targets, and no
        // swatches are filtered out.
        final Palette.Builder paletteBuilder = Palette.from(artwork)
                .maximumColorCount(16)
                .clearTargets()
                .clearFilters()
                .addTarget(DOMINANT)
                .addTarget(ACCENT);

        // Generation runs asynchronously; the theme is set from the callback once it finishes.
        paletteBuilder.generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {

                int backgroundDark = ContextCompat.getColor(context, R.color.darkGrayBackground);

                int primary;
                int primaryDark;
                int accent;

                // Get the primary color (the dominant color in the palette)
                Palette.Swatch dominantSwatch = palette.getSwatchForTarget(DOMINANT);

                // With no dominant swatch the app's default colours are used for all three.
                if (dominantSwatch == null){
                    Log.d("BIGFINISH_TAG", "----Could not find dominant color");
                    primaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
                    primary = ContextCompat.getColor(context, R.color.colorPrimary);
                    accent = ContextCompat.getColor(context, R.color.colorAccent);
                }else{

                    // If we found the dominant color with a matching population in the image.
                    primary = dominantSwatch.getRgb();

                    // Try to get the accent color
                    Palette.Swatch accentSwatch = palette.getSwatchForTarget(ACCENT);

                    // If no accent color was found, calculate one from the primary
                    if (accentSwatch == null){
                        accent = calculateAccent(primary);
                    }else{

                        float accentHSV[] = new float[3];
                        float primaryHSV[] = new float[3];

                        int candidateVibrantColorRgb = makeColorVibrant(accentSwatch.getRgb());

                        Color.colorToHSV(candidateVibrantColorRgb, accentHSV);
                        Color.colorToHSV(primary, primaryHSV);

                        //If primary color is near white, set it so the brightness is 0.2
                        if ((primaryHSV[2]) > 0.6f){
                            // Lightness is capped so the primary stays dark enough to sit behind
                            // light text.
                            primaryHSV[2] = 0.2f;
                        }

                        //Hsv [0] is the hue so they have to be off by 20 degrees
                        int offsetHue = (int) (accentHSV[0] - primaryHSV[0] + 180 + 360) % 360 - 180;
                        float diffLightness = Math.abs(accentHSV[2] - primaryHSV[2]);

                        if (     offsetHue > 20 || offsetHue < -20               //Make sure that there is a substantial hue difference
                                || diffLightness >= 0.5f                                                //Or a substantial brightness difference
                                || accentHSV[1] <= 0.2f
                                ) {                                               //Or the color isn't very saturated
                            accent = Color.HSVToColor(accentHSV);
                        }else{
                            Log.d("BIGFINISH_TAG", "---- accent is too close to primary hue");
                            accent = calculateAccent(primary);
                        }

                        // Converted back here so a capped lightness also reaches the status bar
                        // colour.
                        primary = Color.HSVToColor(primaryHSV); //We do this so we turn the changed primary back to an int
                    }
                    primaryDark = calculateStatusBarColor(primary);

                }

                // The context must be the BigFinish application, because the cast below fails
                // otherwise.
                ThemeColors theme = new ThemeColors(primaryDark, primary, accent, backgroundDark);

                ((BigFinish) context).setThemeColors(theme);

            }
        });
    }



    /**
     * Example: a primary with hue 30 gets an accent with hue 210, saturation at least 0.6 and
     * brightness 0.75.
     */
    private static int calculateAccent(int color) {
        Log.d("BIGFINISH_TAG", "---------Calculating Accent Color");
        float hsv[] = new float[3];

        // 1. Set the saturation and brightness so our accent color can be seen
        int candidateVibrantColorRgb = makeColorVibrant(color);

        Color.colorToHSV(candidateVibrantColorRgb, hsv);
        // 2. Set its hue so it is complementary to the primary color.
        hsv[0] = calculateComplementaryHue(hsv[0]);
        // 3. Set the brightness and revert back to RGB format
        hsv[2] = 0.75f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Example: brightness 0.5 becomes 0.4; hue and saturation are kept.
     */
    private static int calculateStatusBarColor(int color) {

        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // Subtract 20% brightness
        hsv[2] *= 0.8f;
        // Revert back to RGB format
        return Color.HSVToColor(hsv);
    }

    /**
     * Brightness is fixed at 0.75 and saturation raised to at least 0.6; hue is kept.
     */
    private static int makeColorVibrant(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // 1. Set the brightness
        hsv[2] = 0.75f;
        // 2. Set a minimum saturation
        // So we make sure a color that has poor saturation is not shown too.
        if (hsv[1] < 0.6f){
            hsv[1] = 0.6f;
        }
        // 3. Revert back to RGB format
        return Color.HSVToColor(hsv);
    }

    /**
     * Keeps only the hue and gives a pale tint: saturation 0.2, full brightness.
     */
    public static int lightenColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // 1. Set the saturation and brightness
        hsv[1] = 0.2f;
        hsv[2] = 1;
        // 2. Revert back to RGB format
        return Color.HSVToColor(hsv);
    }

    public static int darkenColor(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        // 1. Set the brightness
        hsv[2] *= 0.8f;
        // 2. Revert back to RGB format
        return Color.HSVToColor(hsv);
    }

    private static float calculateComplementaryHue(float hue) {
        // Example: hue 270 gives 90.
        return (hue + 180f) % 360;
    }
}
