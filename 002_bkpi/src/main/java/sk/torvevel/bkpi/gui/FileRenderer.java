/*
 * Renders a File log message as an HTML link to its absolute path, with the file name in
 * parentheses as the link text.
 */
package sk.torvevel.bkpi.gui;

import java.io.File;

import org.apache.log4j.or.ObjectRenderer;

public class FileRenderer implements ObjectRenderer
{
	public String doRender(Object object)
	{
		File f = (File) object;
		return String.format("<a style=\"color: #6699FF\" href='file://%s'>(%s)</a>", f.getAbsoluteFile(), f.getName());
	}
}
