import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Class to handle the selected operation images.
public final class OperationImages
{
	// Half of the component's dimensions.
	private int halfWidth = 0;
	private int halfHeight = 0;
	
	// Source images.
	private Image[] operationImages = new Image[6];
	
	// Adds a frame to an image.
	private static Image addBorder(Image image)
	{
		// Get original image dimensions.
		int width = image.getWidth();
		int height = image.getHeight();
		
		// Build an empty image with the same size.
		Image newImage = Image.createImage(width, height);
		Graphics g = newImage.getGraphics();
		
		// Draw the source image onto the empty image,
		// then draw a border along its edges.
		g.drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(0, 0, 255);
		g.drawRect(0, 0, width - 1, height - 1);
		
		return newImage;
	}
	
	// Constructor.  Loads all images and calculates component size.
	OperationImages(int width, int height)
	{
		// Half dimensions give the component centre, where images are placed.
		halfWidth = width / 2;
		halfHeight = height / 2;
		
		// If loading fails, the exception is swallowed and any entries not yet loaded stay null.
		try
		{
			// Load the six images.
			operationImages[0] = Image.createImage("/operations1.png");
			operationImages[1] = Image.createImage("/operations2.png");
			operationImages[2] = Image.createImage("/operations3.png");
			operationImages[3] = Image.createImage("/operations4.png");
			operationImages[4] = Image.createImage("/operations5.png");
			operationImages[5] = Image.createImage("/operations6.png");
			
			// Use smaller images if the images are too tall.
			if (operationImages[0].getHeight() > height
				|| operationImages[1].getHeight() > height
				|| operationImages[2].getHeight() > height
				|| operationImages[3].getHeight() > height
				|| operationImages[4].getHeight() > height
				|| operationImages[5].getHeight() > height)
			{
				operationImages[0] = Image.createImage("/operations1_small.png");
				operationImages[1] = Image.createImage("/operations2_small.png");
				operationImages[2] = Image.createImage("/operations3_small.png");
				operationImages[3] = Image.createImage("/operations4_small.png");
				operationImages[4] = Image.createImage("/operations5_small.png");
				operationImages[5] = Image.createImage("/operations6_small.png");
			}

			// Add a border to each image.
			operationImages[0] = addBorder(operationImages[0]);
			operationImages[1] = addBorder(operationImages[1]);
			operationImages[2] = addBorder(operationImages[2]);
			operationImages[3] = addBorder(operationImages[3]);
			operationImages[4] = addBorder(operationImages[4]);
			operationImages[5] = addBorder(operationImages[5]);
		}
		catch (IOException e) {}
	}
	
	// Draws the selected operation image, shifted to the right or to the left.
	public final void drawOperation(Graphics g, boolean cursorNearLeft, boolean shown, int operation)
	{
		// Nothing is drawn unless shown; operation indexes the six images, 0 to 5.
		if (shown)
		{
			int x;
			
			// Shifts the centre by a quarter width, e.g. width 100 centres at 75 when cursorNearLeft,
			// otherwise at 25.
			if (cursorNearLeft)
				x = halfWidth / 2;
			else
				x = -halfWidth / 2;
			
			g.drawImage(operationImages[operation],
				x + halfWidth, halfHeight,
				Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
