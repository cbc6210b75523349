/*
 * Stores three settings, a projects directory, a project configuration file name and a text
 * editor, and moves them to and from a text file of key = "value" lines. ReadConfigurationFile
 * loads the whole file and rejects it unless every non-blank line has that form. It then strips
 * whitespace outside quotes and copies each value into its field. Keys absent from the file keep
 * their current value, which starts as an empty string, and WriteConfigurationFile writes all
 * three fields back in the same form.
 */
package sk.torvevel.bkpi.configReaders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CompilerConfigurationFileReader {

  private String defaultBprojectsDirectory;
  private String projectConfigurationFileName;
  private String defaultTextEditor;

  public CompilerConfigurationFileReader(){
    defaultBprojectsDirectory = new String();
    projectConfigurationFileName = new String();
    defaultTextEditor = new String();
  }

  public void setDefaultBprojectsDirectory(String defaultBprojectsDirectory) {
    this.defaultBprojectsDirectory = defaultBprojectsDirectory;
  }

  public void setProjectConfigurationFileName(String projectConfigurationFileName) {
    this.projectConfigurationFileName = projectConfigurationFileName;
  }

  public void setDefaultTextEditor(String defaultTextEditor) {
    this.defaultTextEditor = defaultTextEditor;
  }

  /**
   * Returns false only when the format check fails, and nothing is stored then. Read errors are
   * printed, not thrown, and the check runs on whatever text was gathered.
   */
  public boolean ReadConfigurationFile(File configurationFile) {

    /**
     * -----------------Conig File Reading Section-----------------------
     */
    String line;
    StringBuffer sb = new StringBuffer();
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(configurationFile));
      while ((line = in.readLine()) != null) {
        // On a platform whose separator is \r\n, the \r is taken up by the (\s)* before \n in the
        // check below and is dropped as whitespace while parsing.
        sb.append(line).append(System.getProperty("line.separator"));
      }
    } catch (FileNotFoundException f) {
      f.printStackTrace();
    } catch (IOException g) {
      g.printStackTrace();
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException i) {
        i.printStackTrace();
      }
    }
    String fileText = new String(sb.toString());

    /**
     * ----------------------Config File Content Checking Section------------------
     */
    if (!fileText.matches("(((\\s)*(Projects|ConfigurationFile|TextEditor)[ \\t]*=[ \\t]*\"[^\"\\n]*\"(\\s)*\\n)*)|(\\s)*")) {
      return false;
    }

    /**
     * ----------------------Config File Parsing Section------------------
     */
    String[] configurationLines = fileText.split("\\n");
    for (String text : configurationLines) {

      /**
       * ----------------------Removing Multiwhitespace chars outside quotation marks------------------
       */
      Boolean quoteMarks = false;
      String lastLine = new String();
      // Both quote marks survive: the opening one is copied after the toggle turns quoting on, and
      // the closing one by the second test after it turns quoting off. Example: '  TextEditor =
      // "my ed"' becomes 'TextEditor="my ed"'.
      for (int i = 0; i < text.length(); i++) {
        if (text.substring(i, i + 1).equals("\"")) {
          quoteMarks = !quoteMarks;
        }
        if (quoteMarks) {
          lastLine += text.substring(i, i + 1);
        }
        if (!quoteMarks && !text.substring(i, i + 1).matches("\\s")) {
          lastLine += text.substring(i, i + 1);
        }
      }

      // The value runs from after the first quote to just before the last character, which is the
      // closing quote, so the example gives my ed. A key repeated later in the file overwrites the
      // earlier value.
      if (lastLine.startsWith("Projects")) {
        defaultBprojectsDirectory = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
      if (lastLine.startsWith("ConfigurationFile")) {
        projectConfigurationFileName = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
      if (lastLine.startsWith("TextEditor")) {
        defaultTextEditor = lastLine.substring(lastLine.indexOf("\"") + 1, lastLine.length() - 1);
      }
    }
    return true;
  }

  public String getDefaultBprojectsDirectory() {
    return defaultBprojectsDirectory;
  }

  public String getProjectConfigurationFileName() {
    return projectConfigurationFileName;
  }

  public String getDefaultTextEditor() {
    return defaultTextEditor;
  }

  /**
   * Overwrites the file. A value holding a double quote or a newline produces a file that
   * ReadConfigurationFile rejects.
   */
  public void WriteConfigurationFile(File configurationFile) {
    try {
      FileWriter out = new FileWriter(configurationFile);
      PrintWriter pouts = new PrintWriter(out);
      pouts.printf("Projects = \"%s\"\n", defaultBprojectsDirectory);
      pouts.printf("ConfigurationFile = \"%s\"\n", projectConfigurationFileName);
      pouts.printf("TextEditor = \"%s\"\n", defaultTextEditor);
      pouts.close();
    } catch (IOException i) {
      i.printStackTrace();
    }
  }

}
