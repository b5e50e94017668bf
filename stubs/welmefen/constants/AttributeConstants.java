// Stand-in for the editor engine's MathML attribute constants; the windows use none of them.
package welmefen.constants;

public interface AttributeConstants
{
}
