// Stand-in for the editor engine's options file: key=value lines.
package welmefen.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class OptionsInfo
{
	private final String path;
	private final Properties options = new Properties();

	public OptionsInfo(String path)
	{
		this.path = path;
	}

	/** A missing or unreadable file gives no options. */
	public void readOptions()
	{
		if (!new File(path).isFile())
			return;
		try (Reader in = new FileReader(path))
		{
			options.load(in);
		}
		catch (IOException ex)
		{
			// no options
		}
	}

	public String getOption(String key)
	{
		return options.getProperty(key);
	}

	public void setOption(String key, String value)
	{
		options.setProperty(key, value);
	}

	public void clearOptions()
	{
		options.clear();
	}

	public boolean writeOptions()
	{
		try (Writer out = new FileWriter(path))
		{
			options.store(out, null);
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	public String getFile()
	{
		return path;
	}
}
