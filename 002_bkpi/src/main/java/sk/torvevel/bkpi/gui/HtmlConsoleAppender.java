/*
 * log4j appender that writes each formatted event into the shared static HtmlConsole, dropping
 * events while none is set.
 */
package sk.torvevel.bkpi.gui;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import sk.torvevel.bkpi.complexGui.MainWindow;

public class HtmlConsoleAppender extends AppenderSkeleton
{
	public static HtmlConsole htmlConsole;

	protected void append(LoggingEvent event)
	{
		if (htmlConsole == null)
			return;

			// A File message gets a space instead of a line break, so it follows the previous
			// line, and the logging thread pauses 30 ms; other messages get a <br/> unless the
			// console is empty.
			if (event.getMessage() instanceof File)
			{
				htmlConsole.write(" "); 
				try { Thread.sleep(30); } catch (InterruptedException ex) { Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex); }
			}
			else if (!htmlConsole.isCleared())
			{
				htmlConsole.writeHTML("<br/>");
			}
			htmlConsole.writeHTML(getLayout().format(event));
	}

	public void close()
	{	
	}

	public boolean requiresLayout()
	{
		return true;
	}

}
