// Stand-in for the editor engine's interface of the window that holds an editor panel; the stand-in calls nothing on it.
package welmefen.editor;

public interface EditTopWindow
{
}
