// Stand-in for the editor engine's command ids, the ones StyleEditorPanel.processCommandID runs.
package welmefen.constants;

public interface CommandIDConstants
{
	int UNDO = 1;
	int CUT = 2;
	int COPY = 3;
	int PASTE = 4;
	int SELECT_ALL = 5;
	int QUIT = 6;
	int HELP = 7;
	int ABOUT = 8;
}
