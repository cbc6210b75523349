/*
 * Formats a log4j event as one HTML span colored by level: TRACE, DEBUG, ERROR and WARN have their
 * own colors, and every other level gets a dark default.
 */
package sk.torvevel.bkpi.gui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class HtmlConsoleLayout extends Layout
{
	@Override
	public String format(LoggingEvent event)
	{
		StringBuilder ret = new StringBuilder();

		switch (event.getLevel().toInt())
		{		
		case Level.TRACE_INT:
			ret.append("<span color='33FF66'>");
			break;
		case Level.DEBUG_INT:
			ret.append("<span color='339933'>");
			break;
		case Level.ERROR_INT:
			ret.append("<span color='FF3333'>");
			break;
		case Level.WARN_INT:
			ret.append("<span color='#FF9900'>");
			break;
		default:
			ret.append("<span color='#150517'>");
			break;
		}

		String message = event.getRenderedMessage();
		if (message == null)
			message = "";
		// The rendered message goes in unescaped, so markup such as a File's link is kept as HTML.
		ret.append(message);
	
		if (event.getThrowableInformation() != null)
		{
			ret.append("<br/>");
			try
			{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// The stack trace is added as plain text after a break; its newlines are not
				// turned into <br/>, and any failure while printing is ignored.
				event.getThrowableInformation().getThrowable().printStackTrace(pw);
				pw.close();
				ret.append(sw.toString());
			} catch (Exception e)
			{
			}
		}
		ret.append("</span>");
		return ret.toString();
	}

	@Override
	public boolean ignoresThrowable()
	{
		// False tells log4j that this layout prints the throwable itself.
		return false;
	}

	@Override
	public void activateOptions()
	{
	}
}
