/*
 * Models one status light drawn from a shared set of icons. The constructor fetches six images
 * from the supplied map, and recalPos precomputes a drawing offset for each of four orientations.
 * getColor turns the status and color fields into the colour for the current frame. Flashing and
 * sync states keep a phase flag that each getColor call flips, so draw without an explicit colour
 * advances the blink by one step.
 */
package jalterix.view.model;

import jalterix.SAFTE.SAFTECode;
import jalterix.SAFTE.SAFTEDevice;

import java.awt.Graphics2D;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class Led
{
	/**
	 * Blink phase shared by FLASH and SYNC, flipped on every getColor call in those states.
	 */
	private boolean on = true;
	public int SIZE = 4;
	
	public final static int OFFLED = 0;
	public final static int GREEN = 1;
	public final static int AMBER = 2;
	public final static int RED = 3;
	public final static int YELLOW = 4;
	public final static int WHITE = 5;
	
	public final static int OFF = 0;
	public final static int ON = 1;
	public final static int FLASH = 2;
	public final static int SYNC = 3;
	    
	public ImageIcon GreenLedImage;
	public ImageIcon RedLedImage;
	public ImageIcon AmberLedImage;
	public ImageIcon YellowLedImage;
	public ImageIcon WhiteLedImage;
	public ImageIcon OffLedImage;
    
	public SAFTEDevice device;
	
	public String name;
	public int status;
	public int color;
	public int x;
	public int y;
	/**
	 * Top-left image positions for the four orientations, indexed by draw's dir and filled by
	 * recalPos.
	 */
	public int[] paintX = new int[4];
	public int[] paintY = new int[4];
	public int radius;
    public int type;
    
	HashMap ledMap;
	
	public Led(HashMap map, int type)
	{
		ledMap = map;
		this.type = type;
		jbInit();
	}
	
	private void jbInit()
	{
		// A key missing from the map gives a null icon, which draw later skips without error.
		GreenLedImage = (ImageIcon)ledMap.get(new String("ledGreen"));
        RedLedImage = (ImageIcon)ledMap.get(new String("ledRed"));
        AmberLedImage = (ImageIcon)ledMap.get(new String("ledAmber"));
        YellowLedImage = (ImageIcon)ledMap.get(new String("ledYellow"));
        WhiteLedImage = (ImageIcon)ledMap.get(new String("ledWhite"));
        OffLedImage = (ImageIcon)ledMap.get(new String("ledOff"));
	}
	
	public void setDevice(SAFTEDevice device)
	{
		this.device = device;
	}
	
	/**
	 * Must be rerun after x, y or SIZE changes. Each entry subtracts SIZE/2 so the image is
	 * centred on its point. With x=10, y=5, w=100, h=50, SIZE=4 and isAntiClock, the four
	 * positions are (8,3), (3,88), (88,43) and (43,8).
	 */
	public void recalPos(int w, int h, boolean isAntiClock)
	{
		if (isAntiClock)
		{
			paintX[0] = x - SIZE / 2;
			paintY[0] = y - SIZE / 2;
			paintX[1] = y - SIZE / 2;
			paintY[1] = w - x - SIZE / 2;
			paintX[2] = w - x - SIZE / 2;
			paintY[2] = h - y - SIZE / 2;
			paintX[3] = h - y - SIZE / 2;
			paintY[3] = x - SIZE / 2;
		}
		else
		{
			paintX[0] = x - SIZE / 2;
			paintY[0] = y - SIZE / 2;
			paintX[1] = h - y - SIZE / 2;
			paintY[1] = x - SIZE / 2;
			paintX[2] = w - x - SIZE / 2;
			paintY[2] = h - y - SIZE / 2;
			paintX[3] = y - SIZE / 2;
			paintY[3] = w - x - SIZE / 2;
		}
	}
	
	public int getColor()
	{
		int rc;
		
		if (status == OFF)
		{
			rc = OFFLED;
		}
		else if (status == ON)
		{
			rc = color;
		}
		else if (status == FLASH)
		{
			if (on)
			{
				rc = color;
				on = false;
			}
			else
			{
				rc = OFFLED;
				on = true;
			}
		}
		else
		{
			if (on)
			{
				rc = AMBER;
				on = false;
			}
			else
			{
				rc = GREEN;
				on = true;
			}
		}

		return rc;
	}

	public void draw(Graphics2D g2d, int dir, int refX, int refY)
	{
		// Goes through getColor, so each call advances the blink phase for FLASH and SYNC.
		draw(g2d, dir, refX, refY, getColor());
	}

	public void draw(Graphics2D g2d, int dir, int refX, int refY, int color)
	{
		ImageIcon ledIcon = null;
		
		switch (color)
		{
			case OFFLED:
				ledIcon = OffLedImage;
				break;
			case GREEN:
				ledIcon = GreenLedImage;
				break;
			case AMBER:
				ledIcon = AmberLedImage;
				break;
			case RED:
				ledIcon = RedLedImage;
				break;
			case YELLOW:
				ledIcon = YellowLedImage;
				break;
			case WHITE:
				ledIcon = WhiteLedImage;
				break;
        }
		
		// A null icon from an unlisted colour or a missing image, or a dir outside 0 to 3, throws
		// here. The exception is swallowed, so nothing is drawn.
		try
		{
			g2d.drawImage(ledIcon.getImage(), refX+paintX[dir], refY+paintY[dir], SIZE, SIZE, null);
		}
		catch (Exception e)
		{
		}
	}
	
	public String toString()
	{
		// Returns the SAFTECode.SAFTESTRING entry at index type; a type outside that array's range
		// throws ArrayIndexOutOfBoundsException.
		return SAFTECode.SAFTESTRING[type];
	}
}
