// Stand-in helper of make-repository.sh: draws the image of a stand-in component.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Draws the stand-in image of a component (a coloured disc) into the PNG file given as argument.
 */
public class Icon {

  public static void main(String[] args) throws Exception {
    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(new Color(0x2a6fb0));
    graphics.fillOval(2, 2, 28, 28);
    graphics.dispose();
    ImageIO.write(image, "png", new File(args[0]));
  }
}
