/*
 * Carries two ThemeColors values together, themeColors and defaultColors.
 */
package com.vallavex.big_finish.mediaPlayerService.events

import com.vallavex.big_finish.utils.ThemeColors

class PaletteEvent(val themeColors: ThemeColors, val defaultColors: ThemeColors)
