/*
 * Wraps a javax.microedition.lcdui Graphics and forwards each drawing call to it. ImageBuffer
 * arguments are unwrapped to their image field first. setGraphics must install a Graphics before
 * any other call, since every other method dereferences the graphics field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsContext
{
	public Graphics graphics;
	
	GraphicsContext()
	{
	}
	
	/**
	 * The cast throws ClassCastException for anything other than a Graphics. A null is accepted,
	 * and later calls then fail.
	 */
	public final void setGraphics(Object what)
	{
		graphics = (Graphics) what;
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1,y1,x2,y2);		
	}

	public final void drawRect(int x, int y, int width, int height)
	{		
		graphics.drawRect(x,y,width,height);
	}
	
	public final void drawRegion(ImageBuffer src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		graphics.drawRegion(src.image,x_src,y_src,width,height,transform,x_dest,y_dest,anchor);
	}
	
	public final void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x,y,width,height);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		graphics.fillTriangle(x1,y1,x2,y2,x3,y3);
	}
	
	public final void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x,y,width,height);
	}

	public final void setColor(int rgb)
	{
		graphics.setColor(rgb);
	}
	
	public final void drawImage(ImageBuffer src, int x, int y, int anchor)
	{
		graphics.drawImage(src.image,x,y,anchor);
	}
}
