/*
 * Swing text pane that serves as an HTML log console. Text passes through encodeHTML and
 * writeHTML, which queue an append to the end of the body on the event thread; clear resets the
 * document. The cleared flag records whether anything has been written since the last reset, so
 * callers can decide whether a separator is needed.
 */
package sk.torvevel.bkpi.gui;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import sk.torvevel.bkpi.complexGui.MainWindow;

public class HtmlConsole extends JTextPane
{
	private static final long serialVersionUID = 1L;

	private JPopupMenu consoleMenu = new JPopupMenu();

	private JMenuItem clear = new JMenuItem("clear");

	/**
	 * True until the first writeHTML after construction or after clear.
	 */
	private boolean cleared = true;

	public HtmlConsole()
	{
		consoleMenu.add(clear);
		this.setComponentPopupMenu(consoleMenu);

		clear.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				clear();
			}
		});

		setEditable(false);
	    this.setCaret(new DefaultCaret());
		setCaretPosition(0);
		
		setFont(new Font("Tahoma", Font.PLAIN, 11));

		// The content type must be set before setText so the markup is parsed as HTML rather than
		// shown as plain text.
		setContentType("text/html");
		setText("<html> <body> </body> </html>");
	}

	public void clear()
	{
		setText("<html> <body> </body> </html>");
		cleared = true;
	}

	public boolean isCleared()
	{
		return cleared;
	}

	public void write(String text)
	{
		writeHTML(encodeHTML(text));
	}

	public void writeHTML(final String text)
	{
		// Set on the calling thread at once, although the text itself appears later.
		cleared = false;

		// Document changes run on the event dispatch thread; writes from other threads keep their
		// call order in the queue.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final HTMLDocument htmlDocument = (HTMLDocument) getDocument();
				// first child element of <body>
				final Element element = htmlDocument.getDefaultRootElement().getElement(1).getElement(0);
				try
				{
					// Appends the text as parsed HTML at the end of that element; a failure is
					// logged, not thrown, and that text is lost.
					htmlDocument.insertBeforeEnd(element, text);
				} catch (Exception e)
				{
					Logger.getLogger(MainWindow.class.getName()).log(Level.ERROR, null, e);
				}
			}
		});
	}

	/**
	 * Escapes text for the console. Spaces become &nbsp; so runs of spaces are kept, and newlines
	 * become <br/>. Null input throws.
	 */
	public static String encodeHTML(String encodeIT)
	{
		char character;
		StringBuffer buffer = new StringBuffer();
		// Works one UTF-16 unit at a time, so a character outside the basic plane becomes two
		// numeric references, one per surrogate.
		int length = encodeIT.length();

		for (int ii = 0; ii < length; ii++)
		{
			character = encodeIT.charAt(ii);
			switch (character)
			{
			case 0x0020:
				buffer.append("&nbsp;");
				break;

			case 0x0022:
				buffer.append("&quot;");
				break;

			case 0x0080:
				buffer.append("&euro;");
				break;

			case 0x00A9:
				buffer.append("&copy;");
				break;

			case 0x00AE:
				buffer.append("&reg;");
				break;
			
			case 0x000A:		//new line 
				buffer.append("<br/>");
				break;

			// Escaping &, < and > keeps log text from being read as markup; for example "a<b c"
			// becomes "a&lt;b&nbsp;c".
			case 0x0026:
				buffer.append("&amp;");
				break;	
				
			case 0x003C:
				buffer.append("&lt;");
				break;

			case 0x003E:
				buffer.append("&gt;");
				break;

			// Latin Character Constants
			case 0x00C0:
				buffer.append("&Agrave;");
				break;

			case 0x00C2:
				buffer.append("&Acirc;");
				break;

			case 0x00C4:
				buffer.append("&Auml;");
				break;

			case 0x00C5:
				buffer.append("&Aring;");
				break;

			case 0x00C6:
				buffer.append("&AElig;");
				break;

			case 0x00C7:
				buffer.append("&Ccedil;");
				break;

			case 0x00C8:
				buffer.append("&Egrave;");
				break;

			case 0x00C9:
				buffer.append("&Eacute;");
				break;

			case 0x00CA:
				buffer.append("&Ecirc;");
				break;

			case 0x00CB:
				buffer.append("&Euml;");
				break;

			case 0x00CF:
				buffer.append("&Iuml;");
				break;

			case 0x00D4:
				buffer.append("&Ocirc;");
				break;

			case 0x00D6:
				buffer.append("&Ouml;");
				break;

			case 0x00D8:
				buffer.append("&Oslash;");
				break;

			case 0x00D9:
				buffer.append("&Ugrave;");
				break;

			case 0x00DB:
				buffer.append("&Ucirc;");
				break;

			case 0x00DC:
				buffer.append("&Uuml;");
				break;

			case 0x00DF:
				buffer.append("&szlig;");
				break;

			case 0x00E0:
				buffer.append("&agrave;");
				break;

			case 0x00E2:
				buffer.append("&acirc;");
				break;

			case 0x00E4:
				buffer.append("&auml;");
				break;

			case 0x00E5:
				buffer.append("&aring;");
				break;

			case 0x00E6:
				buffer.append("&aelig;");
				break;

			case 0x00E7:
				buffer.append("&ccedil;");
				break;

			case 0x00E8:
				buffer.append("&egrave;");
				break;

			case 0x00E9:
				buffer.append("&eacute;");
				break;

			case 0x00EA:
				buffer.append("&ecirc;");
				break;

			case 0x00EB:
				buffer.append("&euml;");
				break;

			case 0x00EF:
				buffer.append("&iuml;");
				break;

			case 0x00F4:
				buffer.append("&ocirc;");
				break;

			case 0x00F6:
				buffer.append("&ouml;");
				break;

			case 0x00F8:
				buffer.append("&oslash;");
				break;

			case 0x00F9:
				buffer.append("&ugrave;");
				break;

			case 0x00FB:
				buffer.append("&ucirc;");
				break;

			case 0x00FC:
				buffer.append("&uuml;");
				break;

			default:
				// Unlisted characters below 160 pass through unchanged. Others become numeric
				// references, for example U+017E becomes "&#382;".
				int i = character;
				if (i < 160)
				{
					// Control characters other than newline, such as tab or carriage return, also
					// pass through here unchanged.
					buffer.append(character);
				} 
				else
				{
					buffer.append("&#");
					buffer.append((new Integer(i)).toString());
					buffer.append(';');
				}
				break;
			}
		}
		return buffer.toString();
	}
	
	private void htmlStructure()
	{
		HTMLDocument htmlDocument = (HTMLDocument) getDocument();
		Element element = htmlDocument.getDefaultRootElement();
		elementStructure(element, "");
		System.out.println("___________");
	}
	
	/**
	 * Prints an element, then its children depth-first, with one more space of indent per level.
	 */
	private void elementStructure(Element element, String indent)
	{
		System.out.print(indent + element);
		for(int i=0; i<element.getElementCount(); i++)
		{
			elementStructure(element.getElement(i), indent + " ");
		}
	}
}
