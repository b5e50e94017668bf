// Stand-in for the editor engine's interface of an editor hosted in a browser page; the stand-in calls nothing on it.
package welmefen.editor;

public interface BrowserControl
{
}
