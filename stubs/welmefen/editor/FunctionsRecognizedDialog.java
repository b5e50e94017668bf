// Stand-in for the editor engine's list of recognised function names, kept in a file in the preference folder.
package welmefen.editor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welmefen.util.ApplicationInfo;

public class FunctionsRecognizedDialog
{
	private static List<String> functions = new ArrayList<>(Arrays.asList("sin", "cos", "tan", "log", "ln", "exp"));

	/** Replaces the names with the comma-separated ones given. */
	public static void readFunctionsFromString(String commaSepList)
	{
		functions = new ArrayList<>();
		for (String name : commaSepList.split(","))
			if (!name.trim().isEmpty())
				functions.add(name.trim());
	}

	public static String getCommaSepList()
	{
		return String.join(",", functions);
	}

	public static String getFunctionsFilePath()
	{
		return ApplicationInfo.getPrefDir() + "functions.txt";
	}

	public static void readFunctionsFromFile()
	{
		try
		{
			File file = new File(getFunctionsFilePath());
			if (file.isFile())
				readFunctionsFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
			// the names stay as they are
		}
	}

	public static boolean writeFunctions(Component parent)
	{
		try
		{
			File file = new File(getFunctionsFilePath());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), getCommaSepList().getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}
}
