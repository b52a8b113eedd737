// Stand-in for the ads and analytics SDK on the desktop, where there is none: every hook keeps GameSettings' default (nothing is shown or sent).
package com.privozo.desktop;

import com.privozo.game.com.GameSettings;

public class DesktopSettings extends GameSettings {
}
