/*
 * Tests the colour that Led picks for each status, its paint positions for both rotations, and
 * drawing its icons onto an image. led() gives each Led the same six named icons, each a solid
 * colour, so a single drawn pixel shows which icon was painted. The status and colour are set
 * straight on the fields after construction.
 */
package jalterix.view.model;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.junit.Test;

public class LedTest {

    /**
     * A solid 4x4 fill makes any pixel inside the icon carry its colour.
     */
    static ImageIcon icon(Color c) {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        return new ImageIcon(img);
    }

    static Led led(int status, int color) {
        HashMap<String, ImageIcon> map = new HashMap<String, ImageIcon>();
        map.put("ledGreen", icon(Color.GREEN));
        map.put("ledRed", icon(Color.RED));
        map.put("ledAmber", icon(Color.ORANGE));
        map.put("ledYellow", icon(Color.YELLOW));
        map.put("ledWhite", icon(Color.WHITE));
        map.put("ledOff", icon(Color.GRAY));
        Led led = new Led(map, 2);
        led.status = status;
        led.color = color;
        return led;
    }

    @Test
    public void colourForEachStatus() {
        assertEquals(Led.OFFLED, led(Led.OFF, Led.RED).getColor());
        Led on = led(Led.ON, Led.RED);
        assertEquals(Led.RED, on.getColor());
        // For ON, getColor returns the same colour on every call.
        assertEquals(Led.RED, on.getColor());
        Led flash = led(Led.FLASH, Led.YELLOW);
        // For FLASH, getColor changes state on each call, starting lit and then alternating with
        // OFFLED.
        assertArrayEquals(new int[] { Led.YELLOW, Led.OFFLED, Led.YELLOW },
                new int[] { flash.getColor(), flash.getColor(), flash.getColor() });
        Led sync = led(Led.SYNC, Led.RED);
        // For SYNC, the colour alternates between AMBER and GREEN, starting with AMBER, whatever
        // colour the Led was given.
        assertArrayEquals(new int[] { Led.AMBER, Led.GREEN, Led.AMBER },
                new int[] { sync.getColor(), sync.getColor(), sync.getColor() });
        assertEquals("Device Slot", sync.toString());
    }

    @Test
    public void positionsForBothRotations() {
        Led l = led(Led.ON, Led.GREEN);
        l.x = 10;
        l.y = 20;
        // Each array holds one paint position per direction, 0 to 3; rotating swaps the entries at
        // 1 and 3 in both arrays.
        l.recalPos(100, 60, false);
        assertArrayEquals(new int[] { 8, 38, 88, 18 }, l.paintX);
        assertArrayEquals(new int[] { 18, 8, 38, 88 }, l.paintY);
        l.recalPos(100, 60, true);
        assertArrayEquals(new int[] { 8, 18, 88, 38 }, l.paintX);
        assertArrayEquals(new int[] { 18, 88, 38, 8 }, l.paintY);
    }

    @Test
    public void drawing() {
        Led l = led(Led.FLASH, Led.GREEN);
        l.x = 10;
        l.y = 20;
        l.recalPos(100, 60, false);
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        l.draw(g, 0, 5, 5);             // flash, first phase: lit
        // The pixel checked is the offset (5, 5), plus direction 0's position (8, 18), plus 1 to
        // land inside the icon.
        assertEquals(Color.GREEN.getRGB(), img.getRGB(5 + 8 + 1, 5 + 18 + 1));
        // The first draw used the lit phase, so this draw paints the off icon at direction 1's
        // position (38, 8).
        l.draw(g, 1, 0, 0);             // second phase: off
        assertEquals(Color.GRAY.getRGB(), img.getRGB(38 + 1, 8 + 1));
        l.draw(g, 2, 0, 0, 9);          // no such colour: nothing drawn
        l.draw(g, 7, 0, 0, Led.RED);    // no such direction: nothing drawn
        // Direction 2's position (88, 38) stays black because neither call before it drew.
        assertEquals(0, img.getRGB(88 + 1, 38 + 1) & 0xFFFFFF);
    }
}
