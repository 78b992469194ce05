/*
 * Reads one key from a Java properties file on disk, and returns null when the file is missing,
 * cannot be read or lacks the key.
 */
package allador.link;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

  public final class PropertyFileReader
  {
    public static String readProperty(String fileName, String key)
    {
      Properties p = new Properties();
      String value = null;
      FileInputStream in = null;
      try
      {
        in = new FileInputStream(fileName);
        p.load(new BufferedInputStream(in));
        value = p.getProperty(key);
      }
      catch (FileNotFoundException e)
      {
    	e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        // The stream is closed on every path. Errors are printed and swallowed, not thrown to the
        // caller.
        try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
      }
      return value;
    }
}
