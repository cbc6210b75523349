/*
 * Component that shows one image over its background color, centered horizontally 2 pixels from
 * the top, and sized to the image.
 */
package sk.torvevel.bkpi.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ImagePanel extends JComponent
{
	private static final long serialVersionUID = 1L;

	private BufferedImage image;
	
	private Dimension size = new Dimension(0, 0);

	public ImagePanel(String filename) throws IOException
	{
		this(new File(filename));
	}

	public ImagePanel(File file) throws IOException
	{
		this.image = ImageIO.read(file);
		if (image == null)
			throw new IOException("No image reader for " + file);
		size.setSize(image.getWidth(), image.getHeight());
	}

	public ImagePanel(BufferedImage image)
	{
		this.image = image;
		if (image != null)
		{
			size.setSize(image.getWidth(), image.getHeight());
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Drawing on a copy keeps the color change off the caller's Graphics. A 500-pixel panel
		// and a 300-pixel image give x = 100; a narrower panel gives a negative x and clips both
		// sides.
		Graphics gCopy = g.create();
		gCopy.setColor(getBackground());
		gCopy.fillRect(0, 0, getWidth(), getHeight());
		gCopy.drawImage(image, (getWidth() - size.width) / 2, 2, this);
		gCopy.dispose();
	}
	
	public Dimension getImageSize()
	{
		// Returns the same Dimension object that getPreferredSize returns.
		return size;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		return size;
	}
}
