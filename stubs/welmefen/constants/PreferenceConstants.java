// Stand-in for the editor engine's preference defaults.
package welmefen.constants;

import java.awt.Point;

import welmefen.util.ApplicationInfo;

public interface PreferenceConstants
{
	String DEFAULT_PAL_TOOLBAR_DIRECTORY = ApplicationInfo.getPrefDir() + "toolbars";
	Point DEFAULT_POSITION = new Point(0, 0);
}
