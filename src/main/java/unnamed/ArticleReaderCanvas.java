/*
 * Runs a full-screen MIDP reader: a timed splash, a sound prompt, a main menu, a secondary menu,
 * an item list and a scrolling article view, all drawn on one canvas and selected by the screen
 * field. The run loop repaints on a fixed frame delay; keyPressed and keyReleased only set flags
 * and counters, and paint both draws the current screen and consumes those flags, so a key takes
 * effect on the next frame. Before the menus are shown, loadSettings, loadMenu and loadArticle
 * must fill the colours, menu names, icons and the menuData and articleData vectors. The same
 * Runnable also serves as a one-shot worker that either starts an audio stream or downloads an
 * article, depending on which flag is set before the thread starts.
 */
package unnamed;

import com.galnevex.j2me.cuadrobox.CuadroBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class ArticleReaderCanvas extends Canvas implements Runnable
{

	/**
	 * The MIDlet that owns this canvas, used to exit and to hand link URLs to the platform.
	 */
	private CuadroBox app;
	/**
	 * Start time in ms of the splash; paint measures both splash phases from it.
	 */
	public long splashStart;
	private String leftSoftLabel;
	private String rightSoftLabel;
	private String title;
	/**
	 * Name of the current screen. It is always assigned a string literal and compared with ==,
	 * which works because literals are interned, so any new value must also be a literal.
	 */
	private String screen;
	/**
	 * Holds "LinkedImage" while a link image sits in the centre of the Read view; drawArticleLines
	 * sets and clears it every frame.
	 */
	private String linkType;
     private String articleTitle;
     private String articleBody;	
	/**
	 * Placeholder entries, replaced by the names read in loadSettings.
	 */
	private String[] mainMenuItems = 
		{
		"DEFAULT_LINK",
		"DEFAULT_LINK",
		"DEFAULT_LINK",
		"DEFAULT_LINK",
		"EXIT_LINK",
		};	


	/**
	 * Key flags set by keyPressed; paint clears the single-step ones when it handles them, and
	 * keyReleased clears held ones such as down and up, so holding a key in Read scrolls on every
	 * frame.
	 */
	private boolean downPressed;
	private boolean upPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean confirmPressed;
	private boolean backPressed;
	private boolean menuPressed;
	/**
	 * Loop condition of the frame loop in run.
	 */
	private boolean running;
	/**
	 * Automatic scrolling in Read, toggled by the confirm keys and stopped at the end of the text
	 * or on a centred link image.
	 */
	private boolean autoScroll;
	/**
	 * Tells the Read branch of paint to re-wrap the current item before drawing it.
	 */
	private boolean textPending;
     private boolean downloadPending;
	/**
	 * 1-based index of the selected list item, or of the article shown in Read.
	 */
	private int itemIndex;
	private int listOffset;
	/**
	 * Cursor of the menu that opened the current list or article.
	 */
	private int savedCursor;
	/**
	 * Number of items in the current list, used to wrap left and right paging in Read.
	 */
	private int visibleItems;
	private String[] itemTitles;
	private String[] itemBodies;
	/**
	 * Wrapped lines produced by wrapText; blank entries reserve space under embedded images.
	 */
	private String[] lines;
	private int lineCount;
	/**
	 * Plain images and link images found by wrapText, each placed by its y offset in the article.
	 */
	private ImageSlice[] imageItems;
	private ImageSlice[] linkItems;
	/**
	 * Labels and keys read from hot-key markup by wrapText; the two arrays are filled in the same
	 * order.
	 */
	private String[] hotKeyLabels;
	private String[] hotKeys;
	/**
	 * Time of the last automatic scroll step or text load; autoscroll waits scrollDelays after it,
	 * and the footer banners compare it with key times.
	 */
	private long lastActionTime;
	private Image splashLogo;
	private Image introImage;
	private Image topBar;
	private Image bottomBar;
	private Image alertBg;
	private Font font;

	/**
	 * Each element is a String[2][n] where row 0 holds titles and row 1 holds bodies; index order
	 * follows the order of the load calls.
	 */
	private Vector menuData = new Vector();
	private Vector articleData = new Vector();

	private DataInputStream reader;

	private int screenWidth;
	private int screenHeight;
	private int headerHeight;
	private int footerHeight;
	private int contentHeight;
	/**
	 * Vertical scroll of the article in pixels; 0 is the top and it only becomes more negative as
	 * the text moves up.
	 */
	private int scrollOffset;
	/**
	 * 1-based selection in the main or secondary menu.
	 */
	private int cursor;
	/**
	 * Length in ms of each of the two splash phases.
	 */
	private int splashDuration;
	/**
	 * Index into scrollSteps, scrollDelays and speedLabels, kept within 0 to 5.
	 */
	private int scrollSpeed;

	private Sprite spinner;
	private Image spinnerImage;

	/**
	 * Plays all eight 16x16 frames of the spinner strip in order.
	 */
	private int[] spinnerFrames = {0,1,2,3,4,5,6,7};

    /**
     * Pixels moved per frame while up or down is held in Read: 8 normally, 16 while fast scroll is
     * on.
     */
    private int scrollStep;

	/**
	 * Autoscroll moves scrollSteps[i] pixels each time scrollDelays[i] ms have passed; at speed 3
	 * that is 4 pixels after more than 10 ms, which the 10 ms frame delay limits to about one step
	 * per frame.
	 */
	private int[] scrollSteps = 
		{
		1,2,3,4,6,8
		};

	private int[] scrollDelays = 
		{
		200,100,50,10,10,10
		};

     /**
      * Shown in the autoscroll banner for the same speed index.
      */
     private String[] speedLabels =

		{
		"0.1X",
		"0.25X",
		"0.4X",
		"0.6X",
		"0.8X",
		"1X",
		};
	/**
	 * Set while a stream is being started; run clears it and paint shows the spinner meanwhile.
	 */
	private boolean streamPending;

     /**
      * Per-frame colour steps from settings: entries 0 to 2 raise red, green and blue while fading
      * in, entries 3 to 5 lower them while fading out.
      */
     private int[] bgDeltas = new int[6];
     /**
      * Upper bound of the fading colour; reaching it with any component reverses the fade.
      */
     private int bgLimit;
     /**
      * The fading colour is only used to fill the area behind a selected link image.
      */
     private int bgRed;
     private int bgGreen;
     private int bgBlue;
     /**
      * Alpha, red, green and blue of the screen overlay, read from settings.
      */
     private int[] colorSettings = new int[4];
     private Image background;
     /**
      * One ARGB pixel per screen pixel, all the same colour, blended over the background each
      * frame.
      */
     private int[] screenBuffer;
     private static final Font bigBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
     private static Font standardFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
     private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
     private static String[] fontNames = {"bigboldFont", "stFont", "bstFont"};
     /**
      * Red, green and blue used for article text; changed by the star key.
      */
     private int[] fontColor = new int[3];
     /**
      * Named in Read for the current colour as colorNames[colorIndex - 1]; the twelve names pair
      * with cases 1 to 12 of the star-key switch.
      */
     private static String[] colorNames = {"yellow", "pink", "orange", "gold", "lime", "red", "green", "blue", "black", "white",
               "purple", "maroon"};
     /**
      * 1-based font choice for Read, cycled by the pound key.
      */
     private int fontIndex = 2;
     private int colorIndex = 10;
     private Image fontImage;
     /**
      * Bitmap font that draws menu text, labels and the clock from fontImage; its charWidth and
      * charHeight drive all text layout outside the article body.
      */
     private GlyphFont textRenderer;

     private boolean scrollUp;
     private boolean scrollDown;
     /**
      * RGB for the up arrow in entries 0 to 2 and the down arrow in entries 3 to 5: 70 at rest,
      * 210 while the key is held.
      */
     private int[] buttonColors = {70, 70, 70, 70, 70, 70};
     private int iconCount;
     /**
      * True while the icon column slides; up and down keys are ignored until drawFlyingIcons ends
      * the slide.
      */
     private boolean flyingActive;
     private Image[] flyingIcons = new Image[iconCount];
     /**
      * Icon i is drawn at row i - (iconIndex - 1). In the menus the code keeps iconIndex = cursor
      * - visibleRows, so the selected icon lands on row visibleRows.
      */
     private int iconIndex = 1;
     /**
      * Slide offset in pixels, counted down from 10 by 3 per frame.
      */
     private int iconOffset = 10;
     /**
      * Chooses where Back leads from Read: the main menu when true, the item list otherwise.
      */
     private boolean fromMainMenu;
     /**
      * Target length of one frame in ms.
      */
     private long frameDelay;
     public int secondaryCount;
     /**
      * Number of main menu entries minus the three that are not articles.
      */
     public int folderCount;
     /**
      * Half the screen height measured in icon rows; the selected icon sits on this row.
      */
     private int visibleRows;
     /**
      * Marquee state for titles too wide for their space: it types forward, then back, one
      * character per typeStep frames.
      */
     private boolean typingIn = true;
     private boolean typingOut = false;
     /**
      * charStart and charEnd bound the visible slice of the marquee title.
      */
     private int charStart = 0;
     private int charEnd = 0;
     /**
      * Frames per marquee step.
      */
     private int typeStep = 10;
     private int typeCounter = 0;
     /**
      * Placeholder entry, replaced in loadSettings.
      */
     private String[] secondaryMenuItems = {"DEFAULT_LINK"};
     private int fileItemCount;
     /**
      * Item count of the last file loaded; the main menu restores visibleItems from it.
      */
     private int totalItems;
     private String linkUrl;
     /**
      * Direction of the colour fade.
      */
     private boolean bgFadingIn;
     /**
      * Fast manual scroll in Read, toggled by key 0 at fastScrollTime.
      */
     private boolean fastScroll;
     private long fastScrollTime;
     /**
      * Time of the last up, down or confirm key in Read; the autoscroll banner shows for about a
      * second after it.
      */
     private long lastKeyTime;
     private Player player;
     private VolumeControl volumeControl;
     private int volume = 100;
     /**
      * "StreamingLink" when the centred link URL ended with '#', otherwise empty.
      */
     private String linkKind;
	/**
	 * Scroll bar inputs from drawArticleLines: total line count, the index after the last drawn
	 * line and the rows per page.
	 */
	private int lineTotal;
	private int endLine;
	private int pageRows;	
     /**
      * Set when the article is re-wrapped so drawArticleLines recomputes pageRows once.
      */
     private boolean relayoutNeeded;
     private long fontSwitchTime;
     private long colorSwitchTime;
     /**
      * Index of the link image that last became active, so only it clears the link state when it
      * leaves the centre.
      */
     private int selectedLink;
     
     /**
      * Draws the icon column at the right edge. Each icon is placed by its own height, so rows
      * line up only if all icons share a height. While a slide runs, the offset is added when
      * moving up and subtracted when moving down, and it shrinks by 3 per frame: offsets 10, 7, 4
      * and 1 give four frames before it goes below zero, resets to 10 and ends the slide.
      */
     private void drawFlyingIcons(Graphics g) {
    	    // Row of icon 0; with iconIndex 3 it is -2, so the first two icons lie above the top
    	    // edge.
    	    int iconY = -(iconIndex - 1);
    	    if (flyingActive) {
    	        if (scrollUp) {
    	            for (int i = 0; i < iconCount; i++) {
    	                g.drawImage(flyingIcons[i],
    	                    screenWidth - flyingIcons[i].getWidth() - 10,
    	                    10 + flyingIcons[i].getHeight() * iconY++ + iconOffset,
    	                    0);
    	            }
    	        }
    	        if (scrollDown) {
    	            for (int i = 0; i < iconCount; i++) {
    	                g.drawImage(flyingIcons[i],
    	                    screenWidth - flyingIcons[i].getWidth() - 10,
    	                    10 + flyingIcons[i].getHeight() * iconY++ - iconOffset,
    	                    0);
    	            }
    	        }
    	        // The offset is reduced after drawing, so the last frame of a slide still shows an
    	        // offset of 1.
    	        iconOffset -= 3;
    	        if (iconOffset <= 0) {
    	            iconOffset = 10;
    	            flyingActive = false;
    	            scrollDown = false;
    	            scrollUp = false;
    	        }
    	    } else {
    	        // At rest the icons sit on exact rows with no offset.
    	        for (int i = 0; i < iconCount; i++) {
    	            g.drawImage(flyingIcons[i],
    	                screenWidth - flyingIcons[i].getWidth() - 10,
    	                10 + flyingIcons[i].getHeight() * iconY++,
    	                0);
    	        }
    	    }
    	}
     /**
      * Sets up defaults, loads the shared images and the bitmap font, and derives the header and
      * content heights; data files are loaded later through the load methods.
      */
     public ArticleReaderCanvas(CuadroBox midlet)
	{

          this.fromMainMenu = false;
          

          this.secondaryCount = 0;
          this.folderCount = 0;
		this.app = midlet;
		leftSoftLabel = "";
		rightSoftLabel ="";
		title = "";
		scrollOffset=0;
		// Full-screen mode is set before reading the size, so width and height cover the whole
		// display.
		setFullScreenMode(true);
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
          this.bgRed = 0;
          this.bgGreen = 0;
          this.bgBlue = 0;
    	     this.player = null;
		downPressed = false;
		upPressed = false;
		leftPressed = false;
		rightPressed = false;
		confirmPressed = false;
		backPressed = false;
		menuPressed = false;
		this.streamPending = false;
		this.bgFadingIn = true;
          this.relayoutNeeded = false;
          this.flyingActive = false;
          this.screen = "Splash";
          this.linkType = "";
          this.linkKind = "";
          this.fontSwitchTime = System.currentTimeMillis();
          this.frameDelay = 10;
          cursor = 1;
          splashDuration = 3000;
          scrollStep = 8;
          scrollSpeed = 3;
          running = true;
          autoScroll = false;
          font = bigBoldFont;

		// Any failed image load skips the remaining loads in this block and leaves those fields
		// null.
		try
		{
               splashLogo = scaleImage(Image.createImage("/resources/imageSource/forDesign/PGLogo.png"), screenWidth, screenHeight);

               introImage = scaleImage(Image.createImage("/resources/imageSource/forDesign/BGBI.png"), screenWidth, screenHeight);
               topBar = scaleImage(Image.createImage("/resources/imageSource/forDesign/TopBar.png"), screenWidth, 14);
               bottomBar = scaleImage(Image.createImage("/resources/imageSource/forDesign/BottomBar.png"), screenWidth, 14);
               fontImage = Image.createImage("/resources/imageSource/forDesign/FONT8x9.png");
               spinnerImage = Image.createImage("/resources/imageSource/forDesign/WorkingSpinner.png");

               alertBg = scaleImage(Image.createImage("/resources/imageSource/forDesign/allertBG.png"), screenWidth, 11);

               this.spinner = new Sprite(spinnerImage, 16, 16);
               spinner.setFrameSequence(spinnerFrames);

               // The string gives the characters the renderer is asked to map onto the glyphs in
               // fontImage, so it must follow the sheet's order.
               textRenderer = new GlyphFont(8, 9, 10, 
                    "0123456789"+
                    "ABCDEFGHIJKLMNOPQRSTUVXYZ" +
                    "abcdefghijklmnopqrstuvxyz" +
                    "\u0410\u0411\u0412\u0413\u0414\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f"+
                    "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f" +
                    "!@#%\'()*+,-./:;<=>?[&]_~|\u0415");



		}
		catch(Exception e)
		{
		}
		// Header and footer are each the big bold font height plus 4, and the content area is what
		// remains; with a 16 px font on a 208 px screen that is 20, 20 and 168.
		headerHeight = font.getHeight()+4;
		footerHeight = headerHeight;
		contentHeight = screenHeight-footerHeight-headerHeight;
		// The background is loaded in its own try so a failure above does not leave it unset.
		try
		{
               background = scaleImage(Image.createImage("/resources/imageSource/forDesign/BGBI.png"), screenWidth, screenHeight);
		}
		catch(Exception e)
		{
		}
	}
     /**
      * Nearest-neighbour resize that keeps alpha. Each destination pixel copies the source pixel
      * at the proportional position: shrinking 100 px to 50 px, x = 10 reads source x = 20.
      */
     private static Image scaleImage(Image src, int destWidth, int destHeight) {
    	    int srcWidth = src.getWidth();
    	    int srcHeight = src.getHeight();
    	    int[] rawInput = new int[srcWidth * srcHeight];
    	    src.getRGB(rawInput, 0, srcWidth, 0, 0, srcWidth, srcHeight);
    	    int[] rawOutput = new int[destWidth * destHeight];
    	    for (int y = 0; y < destHeight; y++) {
    	        // Integer division rounds down, so the last source rows and columns can be skipped
    	        // when shrinking.
    	        int srcY = y * srcHeight / destHeight;
    	        for (int x = 0; x < destWidth; x++) {
    	            int srcX = x * srcWidth / destWidth;
    	            rawOutput[destWidth * y + x] = rawInput[srcWidth * srcY + srcX];
    	        }
    	    }
    	    return Image.createRGBImage(rawOutput, destWidth, destHeight, true);
    	}
     /**
      * Marquee for a title that does not fit beside the icon column; i is 1-based. Callers draw
      * this only when the title is wider than the space and reset charStart to 0 and charEnd to
      * the number of glyphs that fit, so the fixed-width prefix drawn at the turn always exists.
      */
     private void drawScrollingText(Graphics g, String[] itemList,int i) {
         if (typingIn) {
             // The window moves one character every typeStep frames; with typeStep 10, a title 5
             // characters longer than the window takes about 60 frames to reach its end.
             if (typeCounter % typeStep == 0) {
                 charStart++;
                 charEnd++;
             }
             // Once the window passes the end of the title, the direction turns and nothing is
             // drawn for that frame.
             if (charEnd > itemList[i - 1].length()) {
                 typingIn = false;
                 typingOut = true;
                 typeCounter = 0;
             } else {
                 // On screens under 200 px tall the text is centred on the icon row at
                 // screenHeight / iconHeight; taller screens move it up by visibleRows rows.
                 if (screenHeight < 200) {
                     textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(charStart, charEnd).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight()) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(charStart, charEnd));
                 } else {
                     textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(charStart, charEnd).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(charStart, charEnd));
                 }
                 typeCounter++;
             }
         }
         // Moving back, the window shifts left until charStart drops below zero.
         if (typingOut) {
             if (typeCounter % typeStep == 0) {
                 charStart--;
                 charEnd--;
             }
             // At the start the counters reset and the prefix that fits is drawn once before
             // typing forward again.
             if (charStart < 0) {
                 typingIn = true;
                 typingOut = false;
                 typeCounter = 0;
                 if (screenHeight < 200) {
                     textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(0, screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight()) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(0, screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth));
                 } else {
                     textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(0, screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(0, screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth));
                 }
                 g.setClip(0, 0, screenWidth, screenHeight);
                 return;
             }
             if (screenHeight < 200) {
                 textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(charStart, charEnd).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight()) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(charStart, charEnd));
             } else {
                 textRenderer.drawText(g, fontImage, (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemList[i - 1].substring(charStart, charEnd).length() * textRenderer.charWidth / 2 + 5, topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2, screenWidth, screenHeight, itemList[i - 1].substring(charStart, charEnd));
             }
             typeCounter++;
         }
     }
	/**
	 * Draws the current screen and applies pending key flags, so every screen change made by keys
	 * happens here, one frame after the key. The footer, soft labels, clock, scroll bar and Read
	 * overlays are drawn after the screen branch.
	 */
	protected final void paint(Graphics g)
	{
         // Advances the fade colour used behind a selected link image by one step each frame.
         if (screen != "Read" || screen != "Splash") {
                 if (bgFadingIn) {
                     bgRed += bgDeltas[0];
                     bgGreen += bgDeltas[1];
                     bgBlue += bgDeltas[2];
                 }
                 if (!bgFadingIn) {
                     bgRed -= bgDeltas[3];
                     bgGreen -= bgDeltas[4];
                     bgBlue -= bgDeltas[5];
                 }
                 // When any component reaches bgLimit or falls to 0 the fade reverses; a new
                 // fade-in starts from black.
                 if (bgRed >= bgLimit || bgGreen >= bgLimit || bgBlue >= bgLimit || bgRed <= 0 || bgGreen <= 0 || bgBlue <= 0) {
                     bgFadingIn = !bgFadingIn;
                     if (bgFadingIn) {
                         bgRed = 0;
                         bgGreen = 0;
                         bgBlue = 0;
                     }
                 }
             }
		// Clears the whole screen to white before drawing.
		g.setClip(0,0,screenWidth,screenHeight);
		 g.setColor(0xffffff); 
         g.fillRect(0,0,screenWidth,screenHeight);

          if(screen=="Splash")
                {
			// Shows the logo for splashDuration ms, then the intro image until twice that, then
			// the sound prompt: with 3000 ms, logo until 3 s and intro until 6 s.
			if((System.currentTimeMillis()-splashStart)<splashDuration)
			{
                         rightSoftLabel = "";
                         leftSoftLabel = "";
                         g.drawImage(splashLogo,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if((System.currentTimeMillis()-splashStart)<(splashDuration<<1))
			{
                         rightSoftLabel = "";
                         leftSoftLabel = "";
                         g.drawImage(introImage,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
			}
                   else
                   {
                    // The screen change shows on the next frame.
                    screen = "Sound?";
                    }
		}
          else if(screen == "Sound?"){
                   // The answer is handled in keyPressed through soft keys -6 and -7, which also
                   // leave this screen.
                   title = "Звуковые опции";
                   rightSoftLabel = "Нет";
                   leftSoftLabel = "Да";
                   drawBackground(g);
                   drawHeader(g);
                   g.setClip(0,headerHeight,screenWidth,contentHeight);
                   textRenderer.drawText(g, fontImage,((screenWidth))/2-("Включить звук?").length()*textRenderer.charWidth/2,(screenHeight)/2-textRenderer.charHeight/2, screenWidth, screenHeight,"Включить звук?");
          } else
		if(screen == "MainMenu")
			{
                    // The first main menu name doubles as the title.
                    this.title = mainMenuItems[0];
                    this.rightSoftLabel = "Выход";
                    this.leftSoftLabel = "Выбор";


               drawBackground(g);
               drawHeader(g);
               g.setClip(0,headerHeight,screenWidth,contentHeight+5);

          int visibleCount = mainMenuItems.length;
          int totalMenuHeight = visibleCount * (textRenderer.charHeight + 2);
          if (totalMenuHeight <= contentHeight) {
              listOffset = (screenHeight - totalMenuHeight) / 2;
          } else {
              while (listOffset + (textRenderer.charHeight + 2) / 2 + cursor * (textRenderer.charHeight + 2) > contentHeight) {
                  listOffset -= (textRenderer.charHeight + 2);
              }
              while (listOffset - (textRenderer.charHeight + 2) + cursor * (textRenderer.charHeight + 2) < headerHeight) {
                  listOffset += (textRenderer.charHeight + 2);
              }
          }

          // Draw the current main menu item below header
          if (screenHeight < 200) {
              // Only the selected entry is drawn, centred in the width left of the icon column;
              // wider entries scroll as a marquee.
              if (mainMenuItems[cursor - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - mainMenuItems[cursor - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight()) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, mainMenuItems[cursor - 1]
                  );
              } else {
                  drawScrollingText(g, mainMenuItems, cursor);
              }
          } else {
              if (mainMenuItems[cursor - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - mainMenuItems[cursor - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, mainMenuItems[cursor - 1]
                  );
              } else {
                  drawScrollingText(g, mainMenuItems, cursor);
              }
          }

          // Icons are drawn after the text so they cover it where they overlap.
          drawFlyingIcons(g);


               // Down and up wrap the cursor at the ends; scrollDown and scrollUp are set only
               // when not wrapping, and keyPressed moves iconIndex in step so the selected icon
               // stays on row visibleRows.
               if(downPressed)
                         {
                    cursor++;
				// The cursor runs from 1 to the number of entries.
				if(cursor >= visibleCount+1)cursor=1;else scrollDown = true;
				downPressed = false;
				charStart = 0;
                         charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;
			}

               if(upPressed)
                        {
                    cursor--;
				if(cursor <=0)cursor=visibleCount;else scrollUp = true;
				upPressed = false;
				charStart = 0;
                         charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

			}

               // Entry 1 opens the secondary menu, entry 2 downloads an article, the last entry
               // exits, and entries between read articles from articleData.
               if(confirmPressed || menuPressed)
                      {

                    confirmPressed = false;
                    menuPressed = false;

                      // The secondary menu loads its own icons numbered from 1.png; a missing file
                      // leaves a null slot, while the code below reads the size of flyingIcons[0].
                      if (cursor ==  1)
                          {
                      this.screen = "SecondaryMenu";
                      this.savedCursor = cursor;
                      this.visibleItems = totalItems;
                      this.title = secondaryMenuItems[this.savedCursor-1];
                      this.iconCount = secondaryCount;
                      flyingIcons = new Image[iconCount];
                                    for (int f = 0; f < iconCount; f++) {
                                        try {
                                    flyingIcons[f] = Image.createImage("/resources/imageSource/forDesign/flyingIcons/second/" + (f + 1) + ".png");
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                      }
                                 // Puts the first secondary entry under the middle icon, with
                                 // iconIndex 1 matching cursor - visibleRows.
                                 cursor = visibleRows +1;

                         iconIndex = 1;
                                charStart = 0;
                         charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

                     }
                      else if (cursor ==  2)
                          {
                          // The worker thread downloads the article and switches to Read itself;
                          // the menu stays until it finishes.
                          this.downloadPending = true;
                          new Thread(this).start();
                      }
				else if(cursor ==visibleCount) 
					{
                         // The last entry exits.
                         app.destroyApp(true);
                    }
                   else
                       {
				relayoutNeeded = true;
				this.screen = "Read";
				this.savedCursor = cursor;
                    // Main menu entry c uses articleData element c - 3, so entry 3 is the first
                    // article loaded; with cursor 4, element 1 is read.
                    this.itemTitles = ((String[][])articleData.elementAt(cursor - 3))[0];
                    this.visibleItems = ((String[][])articleData.elementAt(cursor - 3))[0].length;
                    this.itemBodies = ((String[][])articleData.elementAt(cursor - 3))[1];
				this.textPending = true;
                    this.fromMainMenu = true;
			}
                     // Every confirm path starts at the first item.
                     itemIndex = 1;
			}
                    // Back on the main menu exits the application.
                    if(backPressed)
                    {
                    app.destroyApp(true);

                    }
			}

		else if(screen == "SecondaryMenu")
			{
                    // Title stays the first main menu name.
                    this.title = mainMenuItems[0];
                    this.rightSoftLabel = "Назад";
                    this.leftSoftLabel = "Выбор";


               drawBackground(g);
               drawHeader(g);
               g.setClip(0,headerHeight,screenWidth,contentHeight+10);
          int visibleCount = secondaryMenuItems.length;
          int totalMenuHeight = visibleCount * (textRenderer.charHeight + 2);
          if (totalMenuHeight <= contentHeight) {
              listOffset = (screenHeight - totalMenuHeight) / 2;
          } else {
              while (listOffset + (textRenderer.charHeight + 2) / 2 + cursor * (textRenderer.charHeight + 2) > contentHeight) {
                  listOffset -= (textRenderer.charHeight + 2);
              }
              while (listOffset - (textRenderer.charHeight + 2) + cursor * (textRenderer.charHeight + 2) < headerHeight) {
                  listOffset += (textRenderer.charHeight + 2);
              }
          }

          // Draw the current secondary menu item below header
          if (screenHeight < 200) {
              if (secondaryMenuItems[cursor - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - secondaryMenuItems[cursor - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight()) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, secondaryMenuItems[cursor - 1]
                  );
              } else {
                  drawScrollingText(g, secondaryMenuItems, cursor);
              }
          } else {
              if (secondaryMenuItems[cursor - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - secondaryMenuItems[cursor - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, secondaryMenuItems[cursor - 1]
                  );
              } else {
                  drawScrollingText(g, secondaryMenuItems, cursor);
              }
          }

          drawFlyingIcons(g);


               if(downPressed)
                         {
                    cursor++;
				if(cursor >= visibleCount+1)cursor=1;else scrollDown = true;
				downPressed = false;
				charStart = 0;
                         charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;
			}

               if(upPressed)
                        {
                    cursor--;
				if(cursor <=0)cursor=visibleCount;else scrollUp = true;
				upPressed = false;
				charStart = 0;
                         charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

			}

                      // Confirm opens the list stored at menuData index cursor - 1, so the
                      // secondary menu order must match the order of loadMenu calls.
                      if(confirmPressed || menuPressed)
                      {

                              confirmPressed = false;
                              menuPressed = false;

				this.screen = "List";
				this.savedCursor = cursor;
                    this.itemTitles = ((String[][])menuData.elementAt(cursor - 1))[0];
                    this.visibleItems = ((String[][])menuData.elementAt(cursor - 1))[0].length;
                    this.itemBodies = ((String[][])menuData.elementAt(cursor - 1))[1];
                    this.title = secondaryMenuItems[this.savedCursor-1];
                              itemIndex = 1;
                // The list shows one icon per item, loaded from a folder named by the secondary
                // cursor.
                this.iconCount = visibleItems;
                flyingIcons = new Image[iconCount];
                for (int f = 0; f < iconCount; f++) {
                    try {
                        flyingIcons[f] = Image.createImage("/resources/imageSource/forDesign/flyingIcons/second/" + cursor + "/" + (f + 1) + ".png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                                      // Chooses a start so the selected icon sits on row
                                      // visibleRows: one item gives iconIndex 1 - visibleRows, two
                                      // items select the second with iconIndex 2 - visibleRows,
                                      // more items select item visibleRows + 1 with iconIndex 1.
                                      if (visibleItems == 1) {
                                  itemIndex = 1;
                                  iconIndex = 1 - visibleRows;
                              } else if (visibleItems == 2) {
                                  itemIndex = 2;
                                  iconIndex = 1 - visibleRows + 1;
                              } else {
                                  itemIndex = 1 + visibleRows;
                                  iconIndex = 1;
                              }
                charStart = 0;
                charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

			}

                      // Back returns to the main menu and reloads its icons, one per main menu
                      // entry.
                      if(backPressed)
		{
                    screen = "MainMenu";
                    backPressed = false;
                    // Selects entry visibleRows + 1, the one on the middle icon row, not the entry
                    // used before.
                    cursor = visibleRows +1;
                    iconIndex = 1;
                    itemIndex = 1;
                    iconCount = folderCount + 3;
                     this.flyingIcons = new Image[iconCount];
                    for (int f = 0; f < iconCount; f++) {
                        try {
                            flyingIcons[f] = Image.createImage("/resources/imageSource/forDesign/flyingIcons/" + (f + 1) + ".png");
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                    }

                    charStart = 0;
                    charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

}
		}


		else if(screen == "List")
               {

               this.rightSoftLabel = "Назад";
               this.leftSoftLabel = "Выбор";

          drawBackground(g);

          g.setClip(0,headerHeight,screenWidth,contentHeight+10);

          int visibleCount = itemTitles.length;
          int totalMenuHeight = visibleCount * (textRenderer.charHeight + 2);
          if (totalMenuHeight <= contentHeight) {
              listOffset = (screenHeight - totalMenuHeight) / 2;
          } else {
              while (listOffset + (textRenderer.charHeight + 2) / 2 + cursor * (textRenderer.charHeight + 2) > contentHeight) {
                  listOffset -= (textRenderer.charHeight + 2);
              }
              while (listOffset - (textRenderer.charHeight + 2) + cursor * (textRenderer.charHeight + 2) < headerHeight) {
                  listOffset += (textRenderer.charHeight + 2);
              }
          }

          // Draw the current item title below header
          if (screenHeight < 200) {
              // The title stays from the secondary menu, and the item title is drawn at the row
              // below the middle icon on all screen heights.
              if (itemTitles[itemIndex - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemTitles[itemIndex - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, itemTitles[itemIndex - 1]
                  );
              } else {
                  drawScrollingText(g, itemTitles, itemIndex);
              }
          } else {
              if (itemTitles[itemIndex - 1].length() * textRenderer.charWidth < screenWidth - (flyingIcons[0].getWidth() + 10)) {
                  textRenderer.drawText(
                      g, fontImage,
                      (screenWidth - (flyingIcons[0].getWidth() + 10)) / 2 - itemTitles[itemIndex - 1].length() * textRenderer.charWidth / 2,
                      topBar.getHeight() + flyingIcons[0].getHeight() * (screenHeight / flyingIcons[0].getHeight() - visibleRows) - flyingIcons[0].getHeight() / 2 - textRenderer.charHeight / 2,
                      screenWidth, screenHeight, itemTitles[itemIndex - 1]
                  );
              } else {
                  drawScrollingText(g, itemTitles, itemIndex);
              }
          }


          drawFlyingIcons(g);

          
          // Up and down move itemIndex with wrapping, like the menu cursor.
          if (downPressed)
			{
				itemIndex++;
				if (itemIndex >= visibleCount + 1) {
                    itemIndex = 1;
                } else {
                    scrollDown = true;
                }

                downPressed = false;
                charStart = 0;
                charEnd = screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth;
          }

          if (upPressed) {
              itemIndex--;
              if (itemIndex <= 0) {
                  itemIndex = visibleCount;
              } else {
                  scrollUp = true;
              }

              upPressed = false;
              charStart = 0;
              charEnd = screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10) / textRenderer.charWidth;
          }

          // Confirm opens the selected item in Read; fromMainMenu false makes Back return to this
          // list.
          if ((confirmPressed || menuPressed) && itemIndex >= 0 && itemIndex < visibleItems + 1) {

              confirmPressed = false;
              menuPressed = false;
              relayoutNeeded = true;
              this.screen = "Read";
              this.scrollOffset = 0;
              this.textPending = true;
              this.fromMainMenu = false;

          }

          // Back returns to the secondary menu with its saved cursor and icons.
          if (backPressed) {

              backPressed = false;
              this.screen = "SecondaryMenu";
              this.cursor = this.savedCursor;
              this.iconCount = secondaryCount;
              flyingIcons = new Image[iconCount];
                  for (int f = 0; f < iconCount; f++) {
                      try {
                          flyingIcons[f] = Image.createImage("/resources/imageSource/forDesign/flyingIcons/second/" + (f + 1) + ".png");
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  }
            // Restores iconIndex = cursor - visibleRows so the saved entry is on the middle row
            // again.
            iconIndex = cursor - visibleRows;
            charStart = 0;
            charEnd = screenWidth/textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;
          }
		
		}

	else if(screen == "Read")
		{
          // Read screen: wraps the article on demand, draws it at scrollOffset, and handles
          // scrolling, paging between items, autoscroll and links.
          this.rightSoftLabel = "Назад";
          g.setFont(font);

          // Re-wrapping happens here, on the first frame after any change of item, font or colour.
          if(textPending)
			{
                     this.title = itemTitles[itemIndex-1];

				// The wrap width leaves 20 px for the left margin and scroll bar.
				wrapText(itemBodies[itemIndex-1],screenWidth-20,font);
				leftSoftLabel = "";
				textPending = false;
				lastActionTime = System.currentTimeMillis();
			}

          drawBackground(g);
		// Scrolling is limited at the top by offset 0 and at the bottom by a limit from the line
		// count; with 50 lines of 18 px, contentHeight 168 and a 208 px screen, the limit is -882
		// + 126 + 41 - 35 = -750.
		boolean canScrollDown = true;
		boolean canScrollUp = true;
		if(scrollOffset>=0)canScrollUp=false;
		// Reaching the bottom also stops autoscroll.
		if(scrollOffset<=-(lineCount-1)*(font.getHeight()+2)+contentHeight*3/4+screenHeight/5-35)
			{
						canScrollDown = false;
						autoScroll = false;
			}

		drawArticleLines(g,scrollOffset);


		// Back goes to the main menu when the article came from there, else back to the list,
		// reloading it from menuData by the secondary cursor.
		if(backPressed)
			{
                    if (fromMainMenu)
                    {
                         relayoutNeeded = false;
                         this.screen = "MainMenu";
                           linkType = "";
                         fromMainMenu = false;
                         this.autoScroll = false;
				scrollOffset=0;
				itemIndex = 1;
				this.visibleItems = totalItems;
				backPressed = false;
                    }
                    else
                    {
                         relayoutNeeded = false;
                         backPressed = false;
                         this.screen = "List";
                         linkType = "";
                         this.autoScroll = false;
                         scrollOffset=0;
				this.savedCursor = cursor;
                    this.itemTitles = ((String[][])menuData.elementAt(cursor - 1))[0];
                    this.visibleItems = ((String[][])menuData.elementAt(cursor - 1))[0].length;
                    this.itemBodies = ((String[][])menuData.elementAt(cursor - 1))[1];
                    this.title = secondaryMenuItems[this.savedCursor-1];
				}
			}

		// Held down highlights the arrow; during autoscroll one press raises the speed, capped at
		// 5, otherwise the view moves scrollStep pixels on every frame the key is held.
		if(downPressed)
			{
               buttonColors[3]=210;
               buttonColors[4]=210;
               buttonColors[5]=210;
		  if(autoScroll)
			 {
						downPressed=false;
						scrollSpeed++;
						if(scrollSpeed>=scrollSteps.length)scrollSpeed = scrollSteps.length-1;
                        }
                    else if(canScrollDown)scrollOffset-=scrollStep;
			}
               else
               {
               buttonColors[3]=70;
               buttonColors[4]=70;
               buttonColors[5]=70;
               }


		// Held up works the same way: it slows autoscroll down to 0, or scrolls up while not at
		// the top.
		if(upPressed)
			{
               buttonColors[0]=210;
               buttonColors[1]=210;
               buttonColors[2]=210;
                    if(autoScroll)
			{
						upPressed=false;
						scrollSpeed--;
						if(scrollSpeed<0)scrollSpeed = 0;
			}
                    else if(canScrollUp)scrollOffset+=scrollStep;
			}
               else
               {
               buttonColors[0]=70;
               buttonColors[1]=70;
               buttonColors[2]=70;
               }

		// Left and right page through the items of the current list with wrapping and start the
		// new item at its top.
		if(leftPressed)
			{
				relayoutNeeded = true;
				autoScroll = false;
				scrollOffset=0;
				itemIndex--;
				if(itemIndex<=0)itemIndex = visibleItems;
				leftPressed = false;
				textPending = true;
			}


		if(rightPressed)
			{
				relayoutNeeded = true;
				autoScroll = false;
				scrollOffset=0;
				itemIndex++;
				if(itemIndex>=visibleItems+1)itemIndex = 1;
				rightPressed = false;
				textPending = true;
			}


		// Autoscroll waits scrollDelays[speed] ms between steps and pauses while a link image is
		// centred; at speed 0 it moves 1 px after more than 200 ms.
		if(autoScroll)
			{
				if(canScrollDown)					
					{
						if(System.currentTimeMillis()-lastActionTime>scrollDelays[scrollSpeed] && linkType != "LinkedImage")
							{
								lastActionTime = System.currentTimeMillis();	
								scrollOffset-=scrollSteps[scrollSpeed];
							}
					}
			}
               // With fast scroll on, the manual step becomes 16 px only on frames where the
               // autoscroll delay has passed, and that also restarts the delay; on other frames it
               // falls back to 8.
               if(fastScroll && canScrollDown && System.currentTimeMillis()-lastActionTime>scrollDelays[scrollSpeed] && linkType != "LinkedImage")
               {
                    lastActionTime = System.currentTimeMillis();	
                    scrollStep=16;
               }
               else
               {
               scrollStep=8;
               }
		}
               
		if(linkType == "LinkedImage" && this.screen == "Read" &&  linkKind == "")
			{
				if(confirmPressed)
					{
						confirmPressed = false;
						if(!linkUrl.toLowerCase().startsWith("http://"))
							{
								linkUrl = "http://" + linkUrl;
							}
                              // the rest of this frame is skipped once the link is opened
                              try
						{
                                   app.platformRequest(linkUrl);
                                   return;
						}
                              catch (Exception e)
						{
                                   return;
						}
					}
			}

		else if(linkType == "LinkedImage" && this.screen == "Read" && linkKind == "StreamingLink")
			{
				if(confirmPressed)
					{
						confirmPressed = false;
						streamPending = true;
						new Thread(this).start();
					}
			}

          // Footer, header and overlays for every screen except those named here.
          if(screen!="Splash" && screen!="No")
			{
                         drawHeader(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                            g.drawImage(bottomBar, 0, screenHeight-(textRenderer.charHeight+5), 0);          
                    int labelY = screenHeight - bottomBar.getHeight() / 2 - textRenderer.charWidth / 2;

                                  drawText(g, this.rightSoftLabel, screenWidth - this.rightSoftLabel.length() * textRenderer.charWidth - 3, labelY);

                                  drawText(g, this.leftSoftLabel, 3, labelY);

                    // The autoscroll banner background shows while the last autoscroll step or
                    // frame time is within one second of the last key.
                    if (autoScroll && (lastActionTime - lastKeyTime <= 1000) && linkType != "LinkedImage" && screen == "Read") {
                        g.drawImage(alertBg, 0, screenHeight - bottomBar.getHeight() - alertBg.getHeight(), 0);
                    }

                         // The clock is drawn only on screens at least 170 px wide; minutes and
                         // seconds are zero-padded, hours are not, as in 9:05:07.
                         if (screenWidth >= 170) {
                             Calendar cal = Calendar.getInstance();
                             String timeStamp = "" + cal.get(Calendar.HOUR_OF_DAY)
                             + ((cal.get(Calendar.MINUTE) >= 10) ? ":" : ":0") + cal.get(Calendar.MINUTE)
                             + ((cal.get(Calendar.SECOND) >= 10) ? ":" : ":0") + cal.get(Calendar.SECOND);
                             int stampX = screenWidth / 2 - (timeStamp.length() * textRenderer.charWidth) / 2;
                             textRenderer.drawText(g, fontImage, stampX, labelY, screenWidth, screenHeight, timeStamp);
                         }
                   // Scroll bar in Read: a 5 px track at the right edge and a thumb that spans the
                   // drawn lines.
                   if(this.screen == "Read")
                   {
                    g.setColor(140, 140, 140);
                    g.fillRect(screenWidth-5, topBar.getHeight(), 5, screenHeight-bottomBar.getHeight()-topBar.getHeight());
                    // The thumb runs from (endLine - pageRows) / lineTotal to endLine / lineTotal
                    // of the bar height: with 50 lines, endLine 20, pageRows 10 and a 180 px bar,
                    // it spans 36 to 72 px below the top bar.
                    int barHeight = screenHeight-topBar.getHeight()-bottomBar.getHeight()-4;
                    int scrollStart =0;
                    int scrollEnd =0;
                    boolean barReady = true;
                    try {
                         scrollStart = topBar.getHeight()+barHeight*(endLine-pageRows)/(lineTotal);
                         scrollEnd = topBar.getHeight()+barHeight*(endLine)/(lineTotal);
                         // The thumb is clamped to the track; both bars are scaled to 14 px, so
                         // the upper clamp based on the bottom bar equals top bar height plus 4.
                         if(scrollEnd>screenHeight-bottomBar.getHeight()-4)scrollEnd=screenHeight-bottomBar.getHeight()-4;
                         if(scrollStart<bottomBar.getHeight()+4)scrollStart=bottomBar.getHeight()+4;
                    } catch (Exception e) {
                         // no lines laid out yet: the thumb is not drawn
                         barReady = false;
                    }
                    if (barReady)
                    {
                   g.setColor(70, 70, 70);
                   g.setClip(screenWidth - 5, topBar.getHeight(), 5, screenHeight - bottomBar.getHeight() - topBar.getHeight());
                   g.fillRect(screenWidth - 4, scrollStart, 4, scrollEnd - scrollStart);
                   g.setColor(buttonColors[0], buttonColors[1], buttonColors[2]);
                   // Arrow triangles above and below the thumb take their colours from
                   // buttonColors, and three short lines mark its middle.
                   g.fillTriangle(screenWidth - 5, scrollStart - 1, screenWidth - 2, scrollStart - 4, screenWidth + 1, scrollStart - 1);
                   g.setColor(buttonColors[3], buttonColors[4], buttonColors[5]);
                   g.fillTriangle(screenWidth - 4, scrollEnd + 1, screenWidth - 2, scrollEnd + 3, screenWidth, scrollEnd + 1);
                   g.setColor(100,100,100);
                   g.drawLine(screenWidth-3,scrollStart-2+(scrollEnd-scrollStart)/2,screenWidth-2,scrollStart-2+(scrollEnd-scrollStart)/2);
                   g.drawLine(screenWidth-3,scrollStart+(scrollEnd-scrollStart)/2,screenWidth-2,scrollStart+(scrollEnd-scrollStart)/2);
                   g.drawLine(screenWidth-3,scrollStart+2+(scrollEnd-scrollStart)/2,screenWidth-2,scrollStart+2+(scrollEnd-scrollStart)/2);
                    }
               }

               // Names the current speed while the autoscroll banner is shown, such as
               // "Autoscroll: 0.6X".
               if (autoScroll && (lastActionTime - lastKeyTime <= 1000) && linkType != "LinkedImage" && screen == "Read") {

                   String autoScrollText = "Autoscroll: " + speedLabels[scrollSpeed];
                   int textYPos = screenHeight - bottomBar.getHeight() - textRenderer.charHeight;
                   textRenderer.drawText(g, fontImage, (screenWidth / 2) - (autoScrollText.length() * textRenderer.charWidth) / 2, textYPos, screenWidth, screenHeight, autoScrollText );

               }

               // Shows a marker near the top left for about a second after fast scroll is toggled.
               if (fastScroll && (lastActionTime - fastScrollTime <= 1000) && linkType != "LinkedImage" && screen == "Read") {
                   String fastScrollLabel = "TM";
                   int labelX = fastScrollLabel.length() * textRenderer.charWidth / 2;
                   int labelTop = topBar.getHeight();
                   textRenderer.drawText(g, fontImage, labelX, labelTop, screenWidth, screenHeight, fastScrollLabel);

               }

               // The spinner animates one frame per paint until run clears streamPending.
               if(streamPending)
			{
                    spinner.setPosition(screenWidth-20,screenHeight-bottomBar.getHeight()-20);
				spinner.paint(g);
				spinner.nextFrame();
			}

               // Shows the font name for about a second after a switch; setting lastActionTime
               // here also restarts the autoscroll delay on every frame the name is shown.
               if ((lastActionTime - fontSwitchTime <= 1000) && screen == "Read") {
                   String fontName = fontNames[fontIndex - 1];
                   int nameX = screenWidth - fontName.length() * textRenderer.charWidth - 3;
                   int nameY = topBar.getHeight();
                   textRenderer.drawText(g, fontImage, nameX, nameY, screenWidth, screenHeight, fontName);
                   lastActionTime = System.currentTimeMillis();
               }

               // Shows the colour name the same way after a colour switch.
               if ((lastActionTime - colorSwitchTime <= 1000) && screen == "Read") {
                   String colorName = colorNames[colorIndex - 1];
                   int nameX = screenWidth - colorName.length() * textRenderer.charWidth - 3;
                   int nameY = topBar.getHeight();
                   textRenderer.drawText(g, fontImage, nameX, nameY, screenWidth, screenHeight, colorName);
                   lastActionTime = System.currentTimeMillis();
               }

		}

	}

	/**
	 * One body for three jobs: a thread started with streamPending set plays linkUrl, one started
	 * with downloadPending set fetches an article, and one with neither flag runs the frame loop
	 * until running is false.
	 */
	public final void run()
	{
		// The stream check comes first, so a thread started for a stream never reaches the
		// download or the frame loop.
		if(streamPending)
			{
				try
					{
						// Stops any player still running, including the background music.
						if(player!=null)player.stop();
						player = null;
                              player = Manager.createPlayer(linkUrl);
						player.realize();
						volumeControl = (VolumeControl) player.getControl("VolumeControl");
						if (volumeControl != null) 
							{
								volumeControl.setLevel(volume);
							}
						player.prefetch();
						player.start();
					} 
				catch (IOException ioe)
					{
						ioe.printStackTrace();
					} 
				catch (MediaException me)
					{
						me.printStackTrace();
					}

				// Clearing the flag hides the spinner whether or not playback started.
				streamPending = false;
				return;
			}
          // Downloads one article and opens it in Read as a one-item list.
          if(this.downloadPending)
			{
                         HttpConnection conn = null;
                         try
                         {
                    conn = (HttpConnection)Connector.open("http://news.example/articles/1.hex");
    	               conn.getResponseCode();
    	               // getLength returns -1 when the server sends no length; then the loop reads
    	               // until end of stream.
    	               int length = (int)conn.getLength();
                    DataInputStream stream = conn.openDataInputStream();
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    byte[] chunk = new byte[512];
                    int total = 0;
                    // Reads in 512-byte chunks, never past the stated length: for 1300 bytes the
                    // reads ask for 512, 512 and 276.
                    while (length < 0 || total < length)
                    {
                         int want = chunk.length;
                         if (length >= 0 && length - total < want) want = length - total;
                         int n = stream.read(chunk, 0, want);
                         if (n < 0) break;
                         received.write(chunk, 0, n);
                         total += n;
                    }
                    // A stream that ends before the stated length fails the download.
                    if (length >= 0 && total < length) throw new EOFException();
                    DataInputStream articleReader =  new DataInputStream(new ByteArrayInputStream(received.toByteArray()));
              			// The payload is an int that is read and skipped, then the title and body
              			// as UTF strings.
              			articleReader.readInt();
                         
                         this.articleTitle = articleReader.readUTF();
                         this.articleBody = articleReader.readUTF();
                         articleReader.close();
                         stream.close();
                         conn.close();
                         this.downloadPending = false;
			}
                         catch (Exception e)
                         {
                         // On any failure the connection is closed, the flag is cleared and the
                         // menu stays as it was.
                         try { if (conn != null) conn.close(); } catch (IOException ce) {}
                         this.downloadPending = false;
                         return;
                         }

                                  // Sets up Read with a single item; fromMainMenu true makes Back
                                  // return to the main menu.
                                  this.screen = "Read";
                         this.savedCursor = cursor;

                         this.itemIndex = 1;
                         this.itemTitles = new String[1];
                     this.itemTitles[0] = articleTitle;
                         this.visibleItems = itemTitles.length;
                         this.itemBodies = new String[1];
                     this.itemBodies[0] = articleBody;
                     this.textPending = true;
                     this.fromMainMenu = true;
                     return;
               }		
		// Frame loop: each pass repaints and sleeps the rest of frameDelay.
		while(running)
			{
				long frameStartTime = System.currentTimeMillis();
			      Runtime rt = Runtime.getRuntime();
			       // Requests garbage collection when less than 5000 bytes are free.
			       if(rt.freeMemory() < 5000)
			      	{
			                     	rt.gc();
			               }
				
				// serviceRepaints waits until paint has run, so the frame time includes drawing.
				repaint();
				serviceRepaints();
				long frameEndTime = System.currentTimeMillis();
				long deltaTime = frameEndTime-frameStartTime;
				// If a frame took 4 ms with a 10 ms delay, the thread sleeps 6 ms; slower frames
				// only yield.
				if(frameDelay>deltaTime)
					{
						try
							{
								Thread.sleep(frameDelay-deltaTime);
							} 
						catch (Exception e) {}
					}
				else Thread.yield();
			}
		// Reached once running is false.
		app.destroyApp(true);
		app.notifyDestroyed();
	}

     /**
      * Draws with the bitmap font, clipped to the whole screen.
      */
     private void drawText(Graphics g, String text, int x, int y) {

    	    textRenderer.drawText(g, fontImage, x, y, screenWidth, screenHeight, text);
    	}
     /**
      * Reads a resource holding an item count and then that many title and body UTF pairs, and
      * appends them to menuData as one String[2][count].
      */
     public final void loadMenu(String path)
	{
		try 
			{
                    reader = new DataInputStream(getClass().getResourceAsStream(path));
				this.fileItemCount = reader.readInt();
				this.totalItems = this.fileItemCount;
				// The array is added only after every pair is read, so a failing file adds nothing
				// and later lists move down one index.
				String[][] array = new String[2][fileItemCount];
				array[0] = new String[fileItemCount];
				array[1] = new String[fileItemCount];
				for(int i=0;i<fileItemCount;i++)
					{
						array[0][i] = reader.readUTF();
						array[1][i] = reader.readUTF();
					}
				
				// The secondary menu selects lists by this order: entry c reads element c - 1.
				menuData.addElement(array);
                    reader.close();
			}
		catch (Exception e) {}
	}
	

	/**
	 * Same format as loadMenu, appended to articleData, where main menu entry c reads element c -
	 * 3.
	 */
	public final void loadArticle(String path)
	{
		try 
			{
                    reader = new DataInputStream(getClass().getResourceAsStream(path));
				this.fileItemCount = reader.readInt();
				this.totalItems = this.fileItemCount;
				String[][] array = new String[2][fileItemCount];
				array[0] = new String[fileItemCount];
				array[1] = new String[fileItemCount];
				for(int i=0;i<fileItemCount;i++)
					{
						array[0][i] = reader.readUTF();
						array[1][i] = reader.readUTF();
					}
				
				articleData.addElement(array);
                    reader.close();
			}
		catch (Exception e) {}
     }
     /**
      * Loads colours from settings.dat and menu names and icons from the folder list; it must run
      * before any menu is painted, since those screens read flyingIcons[0], visibleRows and the
      * menu arrays set here.
      */
     public final void loadSettings() {


         // settings.dat holds six fade steps, the fade limit, four overlay components and three
         // text colour components, all as ints in that order.
         this.reader = new DataInputStream(this.getClass().getResourceAsStream("/resources/dat/settings.dat"));
         try {
             for (int i = 0; i < bgDeltas.length; i++) {
                 bgDeltas[i] = this.reader.readInt();
             }
             bgLimit = this.reader.readInt();
             for (int i = 0; i < colorSettings.length; i++) {
                 colorSettings[i] = this.reader.readInt();
             }
             for (int i = 0; i < fontColor.length; i++) {
                 fontColor[i] = this.reader.readInt();
             }
             // The overlay is one colour packed as ARGB: components 128, 0, 0, 0 give 0x80000000,
             // half-transparent black.
             screenBuffer = new int[screenWidth * screenHeight];
             for (int i = 0; i < screenBuffer.length; i++) {
                 screenBuffer[i] = (colorSettings[0] << 24) | (colorSettings[1] << 16) | (colorSettings[2] << 8) | (colorSettings[3]);
             }
             this.reader.close();
         } catch (IOException e) {
             e.printStackTrace();
         }
         // The folder list holds a count and names for the main menu, then a count and names for
         // the secondary menu.
         this.reader = new DataInputStream(this.getClass().getResourceAsStream("/resources/folerList/folderList.hex"));
         Vector folderNames = new Vector();
         try {

             // folderCount excludes the three main menu entries that are not articles: the first
             // two and the last.
             this.folderCount = this.reader.readInt() - 3;
             for (int i = 0; i < this.folderCount + 3; i++) {
                 folderNames.addElement(this.reader.readUTF());
             }
             iconCount = folderCount + 3;

             flyingIcons = new Image[iconCount];
             for (int i = 0; i < iconCount ; i++) {
                 // Icons are numbered from 1.png; a missing file throws and skips everything after
                 // it, including the secondary names.
                 flyingIcons[i] = Image.createImage("/resources/imageSource/forDesign/flyingIcons/" + (i + 1) + ".png");


             }
             // Half the screen height in icon rows: 208 px with 32 px icons gives 208 / 32 / 2 =
             // 3.
             visibleRows = screenHeight/flyingIcons[0].getHeight()/2;


             charStart = 0;
             // Number of bitmap glyphs that fit left of the icon column; with 8 px glyphs, a 176
             // px screen and 32 px icons, 22 - 5 = 17.
             charEnd = screenWidth / textRenderer.charWidth - (flyingIcons[0].getWidth() + 10)/textRenderer.charWidth;

             this.mainMenuItems = new String[folderNames.size()];
             folderNames.copyInto(this.mainMenuItems);
             folderNames.removeAllElements();

             // The secondary names follow the main names in the same stream.
             this.secondaryCount = this.reader.readInt();
             for (int i = 0; i < this.secondaryCount; i++) {
                 folderNames.addElement(this.reader.readUTF());
             }
             // Starts on entry visibleRows + 1, which lies on the middle icon row when iconIndex
             // is 1.
             cursor = visibleRows+1;
             secondaryMenuItems = new String[folderNames.size()];
             folderNames.copyInto(this.secondaryMenuItems);
             folderNames.removeAllElements();
             this.reader.close();


         } catch (IOException e) {
             e.printStackTrace();
         }

     }
     /**
      * Draws the background image centred and blends the overlay over it; needs screenBuffer from
      * loadSettings.
      */
     private void drawBackground(Graphics g) {
    	    g.setClip(0, 0, screenWidth, screenHeight);
    	    g.drawImage(background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    	    // Alpha is processed, so the overlay tints the background rather than replacing it.
    	    g.drawRGB(screenBuffer, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
    	}	

	/**
	 * Turns keys into flags and counters for paint. Soft and arrow keys arrive as negative codes
	 * and number keys as Canvas constants; most keys do different things in Read than in the
	 * menus.
	 */
	public final void keyPressed(int keyCode)
		{
		switch(keyCode)
			{	
				// Down is ignored on the sound prompt and while the icons slide. Outside Read it
				// also moves iconIndex and starts the slide.
				case Canvas.KEY_NUM8:
                               if(this.screen!="Sound?")
                               {
                               if(screen == "Read")lastKeyTime = System.currentTimeMillis();
                                  
                         if(this.flyingActive!=true)
                               {
                         downPressed = true;
                                  
                                  if(screen!="Read")
                                  {
                             // iconIndex wraps between 1 - visibleRows and iconCount -
                             // visibleRows, the same range as cursor minus visibleRows: with 7
                             // icons and visibleRows 3, after 4 comes -2, as cursor goes from 7 to
                             // 1.
                             iconIndex++;
                             if (iconIndex > iconCount - visibleRows) {
                                 iconIndex = 1 - visibleRows;
                             }
                                  flyingActive = true;
                                  scrollDown = true;
                                  }
                              }
                              }
                         break;
				case Canvas.KEY_NUM2:
                              if(this.screen!="Sound?")
                               {
                              if(screen == "Read")lastKeyTime = System.currentTimeMillis();


                         if (this.flyingActive != true) {
                             upPressed=true;

                             if (screen != "Read") {
                                 iconIndex--;
                                 if (iconIndex < 1 - visibleRows) {
                                     iconIndex = iconCount - visibleRows;
                                 }
                                 flyingActive = true;
                                 scrollUp = true;
                             }
                         }
                     }
                              break;
				// Confirm also toggles autoscroll in Read and marks the key time for the banner.
				case Canvas.KEY_NUM5:
				confirmPressed = true;
				if(screen == "Read")
					{
                              lastKeyTime = System.currentTimeMillis();
				autoScroll = !autoScroll;
					}
				break;
				case Canvas.KEY_NUM4:
				leftPressed = true;
				break;
				case Canvas.KEY_NUM6:
				rightPressed = true;
				break;
				// In Read the star key cycles the text colour and re-wraps; elsewhere it acts as
				// the menu key.
				case KEY_STAR:
                         if(screen == "Read")
                         {
                         colorIndex++;
                        // Only indexes 1 to 12 start the name label; when the index passes 12, the
                        // default case wraps it to 1 without showing the name.
                        if (colorIndex < colorNames.length + 1) { colorSwitchTime = System.currentTimeMillis(); }
				relayoutNeeded=true;
				textPending = true;
                    // Each case sets the RGB that drawArticleLines uses for text.
                    switch (colorIndex) {
                        case 1:
					fontColor[0] = 226;
					fontColor[1] = 252;
					fontColor[2] = 7;
                            break;
                        case 2:
				fontColor[0] = 252;
				fontColor[1] = 164;
				fontColor[2] = 155;   
                            break;
                        case 3:
					fontColor[0] = 252;
					fontColor[1] = 122;
					fontColor[2] = 7;
                            break;
                        case 4:
				fontColor[0] = 251;
				fontColor[1] = 230;
				fontColor[2] = 1;
                            break;
                        case 5:
					fontColor[0] = 252;
					fontColor[1] = 245;
					fontColor[2] = 163;
                            break;
                        case 6:
				fontColor[0] = 255;
				fontColor[1] = 0;
				fontColor[2] = 0;
                            break;
                        case 7:
					fontColor[0] = 0;
					fontColor[1] = 128;
					fontColor[2] = 0;
                            break;
                        case 8:
				fontColor[0] = 0;
				fontColor[1] = 0;
				fontColor[2] = 255;
                            break;
                        case 9:
					fontColor[0] = 0;
					fontColor[1] = 0;
					fontColor[2] = 0;
                            break;
                        case 10:
				fontColor[0] = 255;
				fontColor[1] = 255;
				fontColor[2] = 255;
                            break;
                        case 11:
                             fontColor[0] = 128;
                             fontColor[1] = 0;
                             fontColor[2] = 128;
                             break;
                        case 12:
                             fontColor[0] = 128;
                             fontColor[1] = 0;
                             fontColor[2] = 0;
                             break;
                        // Past the last colour the index returns to 1.
                        default:
                             colorIndex = 1;
                             fontColor[0] = 255;
                             fontColor[1] = 255;
                             fontColor[2] = 0;
                             break;
                    }
                    } else {
                         menuPressed = true;
                    }
                    break;
                // In Read the pound key cycles the three fonts; elsewhere it means Back.
                case KEY_POUND:
                    if (screen == "Read") {
                        fontIndex++;
                        if (fontIndex < fontNames.length + 1) { fontSwitchTime = System.currentTimeMillis(); }
                relayoutNeeded=true;
                textPending = true;
                    switch (fontIndex) {
                        case 1:
						font = bigBoldFont;
						break;
                        case 2:
						font = standardFont;
						break;
                        case 3:
						font = boldFont;
						break;
                    default:
                        fontIndex = 1;
                        font = bigBoldFont;
                             break;
				}
			}
				else
				{
				backPressed = true;
			}
				break;
			// Key 0 toggles fast scroll in Read.
			case Canvas.KEY_NUM0:
				if(screen == "Read")
					{
                         fastScrollTime = System.currentTimeMillis();
                         fastScroll = !fastScroll;
					}
				break;
			// Page up by at most one screen of lines less one. With 18 px lines and contentHeight
			// 168, d is 8; from offset -50 the loop moves to -32 and -14 and stops, and since d is
			// still above 0 the view snaps to the top.
			case Canvas.KEY_NUM3:
				if(screen == "Read")			
					{
						// d counts lines left to move in this page.
						int d = contentHeight/(font.getHeight()+2)-1;
						while((scrollOffset)+(font.getHeight()+2)<0)
							{
								scrollOffset+=(font.getHeight()+2);
								d--;
								if(d<=0)break;
							}
						if(d>0)scrollOffset = 0;
					}
				break;
			// Page down by at most one screen of lines less one, stopping at the bottom limit.
			case Canvas.KEY_NUM9:
				if(screen == "Read")			
					{
						int d = contentHeight/(font.getHeight()+2)-1;
						while(scrollOffset>-(lineCount-1)*(font.getHeight()+2)+contentHeight*3/4+screenHeight/5-15)
							{
								scrollOffset-=(font.getHeight()+2);
								d--;
								if(d<=0)break;
							}
					}
				break;
			// Key 1 jumps to the top, key 7 to the bottom limit.
			case Canvas.KEY_NUM1:
				if(screen == "Read")			
					{
						scrollOffset = 0;
					}
				break;
                case Canvas.KEY_NUM7:
				if(screen == "Read")			
					{
						scrollOffset = -(lineCount-1)*(font.getHeight()+2)+contentHeight*3/4+screenHeight/5-15;
					}
				break;
		// Key -11 means Back on every screen.
		case -11:
				backPressed = true;
				break;
		// On the sound prompt the right soft key skips music, elsewhere it means Back.
		case -7:
				if(screen == "Sound?")
					{
						screen = "MainMenu";
					}
				else
					{
						backPressed = true;
					}
				break;
		// On the sound prompt the left soft key starts the background MIDI and goes to the main
		// menu even if playback fails; elsewhere it is the menu key.
		case -6:
				if(screen == "Sound?")
					{
						try
							{
								if(player!=null)player.stop();
								player = null;
								player = Manager.createPlayer(getClass().getResourceAsStream("/resources/mid/BGSound.mid"), "audio/Midi");
								player.realize();
								// Repeats the tune 1000 times.
								player.setLoopCount(1000);
								volumeControl = (VolumeControl) player.getControl("VolumeControl");
								if (volumeControl != null) 
									{
										volumeControl.setLevel(volume);
									}
								player.prefetch();
								player.start();
							}
						catch (IOException ioe)
							{
								ioe.printStackTrace();
							}
						catch (MediaException me)
							{
								me.printStackTrace();
							}
						screen = "MainMenu";
					}
				else
					{
						menuPressed = true;
					}
				break;
			// Centre key behaves like key 5.
			case -5:
				confirmPressed = true;
				if(screen == "Read")
					{

                         lastKeyTime = System.currentTimeMillis();
						autoScroll = !autoScroll;
					}
				break;
			case -4:
				rightPressed = true;
				break;
			case -3:
				leftPressed = true;
				break;
			// Arrow down and up behave like keys 8 and 2.
			case -2:
			if(screen!="Sound?")
			{
			if(screen == "Read")lastKeyTime = System.currentTimeMillis();
				
				
			if(this.flyingActive!=true)
			{
				downPressed = true;

				if(screen!="Read")
				{
                 iconIndex++;
                if (iconIndex > iconCount - visibleRows) {
                    iconIndex = 1 - visibleRows;
                }
					flyingActive = true;
					scrollDown = true;
				}

			}
			}
			break;
			case -1:
			if(screen!="Sound?")
			{
			if(screen == "Read")lastKeyTime = System.currentTimeMillis();
				
				
			if(this.flyingActive!=true)
			{
				upPressed = true;

				if(screen!="Read")
				{
                 iconIndex--;
                if (iconIndex < 1 - visibleRows) {
                    iconIndex = iconCount - visibleRows;
                }
					flyingActive = true;
					scrollUp = true;
				}

			}
			}
			break;
			default:
				break;
		}
	}	

	/**
	 * Clears held flags so manual scrolling in Read stops on release; flags that paint consumes
	 * are simply cleared again.
	 */
	public final void keyReleased(int keyCode)
		{
		switch(keyCode)
			{	
				case Canvas.KEY_NUM8:
				downPressed = false;
				break;
				case Canvas.KEY_NUM2:
				upPressed = false;
				break;
				case Canvas.KEY_NUM5:
				confirmPressed = false;
				break;
				case Canvas.KEY_NUM4:
				leftPressed = false;
				break;
				case Canvas.KEY_NUM6:
				rightPressed = false;
				break;
                    case KEY_STAR:
                         menuPressed = false;
                    break;
                case KEY_POUND:
                    backPressed = false;
                    break;
			case -7:
				backPressed = false;
				break;
			case -6:
				menuPressed = false;
				break;
			case -5:
				confirmPressed = false;
				break;
		case -4:
				rightPressed = false;
				break;
			case -3:
				leftPressed = false;
				break;
			case -2:
				downPressed = false;
				break;
			case -1:
				upPressed = false;
				break;
			default:
				break;
		}
     }

     /**
      * Draws the top bar and the title centred on it with the bitmap font.
      */
     private void drawHeader(Graphics g) {
    	    g.setClip(0, 0, screenWidth, screenHeight);
    	    g.drawImage(topBar, 0, 0, 0);
    	    // Text starts 4 px above the bar's middle.
    	    drawText(g, title, screenWidth/2 - (title.length() * textRenderer.charWidth)/2, topBar.getHeight()/2 - 4);
    	}
     /**
      * Breaks an article body into lines that fit maxWidth in lineFont, and collects images, link
      * images and hot keys from the markup it meets. Each call replaces lines, lineCount,
      * imageItems, linkItems, hotKeys and hotKeyLabels.
      */
     private void wrapText(String txt, int maxWidth, Font lineFont) {
    	    String remaining = txt;
    	    int markupLength;
    	    int cutoff = 0;
    	    Vector wrappedLines = new Vector();

    	    Vector embeddedImages = new Vector();
    	    Vector activeImageLinks = new Vector();
    	    Vector hotKeyEntries = new Vector();
    	    Vector hotLabelEntries = new Vector();

    	    // Each pass cuts one line off the front of remaining.
    	    while (remaining.length() > 0) {
    	        int index;

    	        // Finds the first character that would overflow, or a '~', which forces a break.
    	        for (index = 0; index < remaining.length(); index++) {
    	            // On overflow the cut moves back to just after the last space, so the space
    	            // stays on this line and the word moves to the next: in "hello world"
    	            // overflowing at index 9, the line becomes "hello ". Without a space past
    	            // position 1 the word is split at the overflow.
    	            if (lineFont.stringWidth(remaining.substring(0, index + 1)) > maxWidth) {
    	                int inner = index;
    	                while (inner > 1 && remaining.charAt(inner - 1) != ' ') {
    	                    inner--;
    	                }
    	                if (inner > 1) {
    	                    index = inner;
    	                }
    	                break;
    	            }
    	            if (remaining.charAt(index) == '~') {
    	                break;
    	            }
    	        }
    	        // without a break the whole remaining text fits on this line
    	        cutoff = index;

    	        markupLength = 0;
    	        int imgHeight = 0;

    	        // Looks for markup starting before the cut; a tag ends the line right after its
    	        // closing '>', keeps the text before it and drops the tag itself.
    	        for (int scan = 0; scan < cutoff; scan++) {
    	            try {
    	                // "<^name>" embeds an image; "abc<^a.png>" gives cutoff 11 and
    	                // markupLength 8, leaving the line "abc".
    	                if (remaining.charAt(scan) == '<' && remaining.charAt(scan + 1) == '^') {
    	                    scan += 2;
    	                    String filename = "";
    	                    char ch = remaining.charAt(scan);
    	                    while (ch != '>') {
    	                        filename = filename + ch;
    	                        scan++;
    	                        ch = remaining.charAt(scan);
    	                    }
    	                    markupLength = 3 + filename.length();
    	                    cutoff = scan + 1;
    	                    Image img = loadArticleImage(filename);
    	                    // The image starts at the top of the line after this one.
    	                    embeddedImages.addElement(new ImageSlice(img, (lineFont.getHeight() + 2) * (wrappedLines.size() + 1), img.getHeight()));
    	                    // Blank lines reserved below the image: a 40 px image with 18 px lines
    	                    // needs 40 / 18 + 1 = 3.
    	                    imgHeight = (img.getHeight() / (lineFont.getHeight() + 2) + 1);
    	                }
    	            } catch (Exception e) {
    	            }
    	            try {
    	                // "<#name|url>" embeds a link image; the tag length is 4 plus the name and
    	                // URL.
    	                if (remaining.charAt(scan) == '<' && remaining.charAt(scan + 1) == '#') {
    	                    scan += 2;
    	                    String filename = "";
    	                    char ch = remaining.charAt(scan);
    	                    while (ch != '|') {
    	                        filename = filename + ch;
    	                        scan++;
    	                        ch = remaining.charAt(scan);
    	                    }
    	                    scan++;
    	                    Image img = loadArticleImage(filename);
    	                    String linkUrl = "";
    	                    ch = remaining.charAt(scan);
    	                    while (ch != '>') {
    	                        linkUrl = linkUrl + ch;
    	                        scan++;
    	                        ch = remaining.charAt(scan);
    	                    }
    	                    // Two angle signs, the hash and the bar make the 4.
    	                    markupLength = 4 + filename.length() + linkUrl.length();
    	                    cutoff = scan + 1;
    	                    activeImageLinks.addElement(new ImageSlice(img, linkUrl, (lineFont.getHeight() + 2) * (wrappedLines.size() + 1), img.getHeight()));
    	                    imgHeight = (img.getHeight() / (lineFont.getHeight() + 2) + 1);
    	                }
    	            } catch (Exception e) {
    	            }
    	            try {
    	                // "<$key>label>" records a hot key and its label; the tag is 2 + key + 1 +
    	                // label + 1 characters.
    	                if (remaining.charAt(scan) == '<' && remaining.charAt(scan + 1) == '$') {
    	                    scan += 2;
    	                    String hotKey = "";
    	                    char ch = remaining.charAt(scan);
    	                    while (ch != '>') {
    	                        hotKey = hotKey + ch;
    	                        scan++;
    	                        ch = remaining.charAt(scan);
    	                    }
    	                    hotKeyEntries.addElement(hotKey);
    	                    markupLength = 3 + hotKey.length();
    	                    String labelStr = "";
    	                    scan++;
    	                    ch = remaining.charAt(scan);
    	                    while (ch != '>') {
    	                        labelStr = labelStr + ch;
    	                        scan++;
    	                        ch = remaining.charAt(scan);
    	                    }
    	                    hotLabelEntries.addElement(labelStr);
    	                    // An unterminated tag throws in its try block and is left as plain
    	                    // text.
    	                    markupLength = markupLength + 1 + labelStr.length();
    	                    cutoff = scan + 1;
    	                }
    	            } catch (Exception e) {
    	            }
    	        }

    	        // The line is the text before the tag, or before the cut when there is no tag.
    	        String lineText = remaining.substring(0, cutoff - markupLength);
    	        remaining = remaining.substring(cutoff);
    	        // A '~' that caused the break is dropped and not carried to the next line.
    	        if (remaining.length() > 0 && remaining.charAt(0) == '~') {
    	            remaining = remaining.substring(1);
    	        }
    	        wrappedLines.addElement(lineText);
    	        // Blank lines keep later text below the image.
    	        int skipLines = imgHeight;
    	        while (skipLines > 0) {
    	            wrappedLines.addElement("");
    	            skipLines--;
    	        }
    	    }

    	    // Copies into arrays that drawArticleLines and the scroll limits read.
    	    lines = new String[wrappedLines.size()];
    	    lineCount = wrappedLines.size();
    	    wrappedLines.copyInto(lines);

    	    imageItems = new ImageSlice[embeddedImages.size()];
    	    embeddedImages.copyInto(imageItems);

    	    hotKeyLabels = new String[hotLabelEntries.size()];
    	    hotLabelEntries.copyInto(hotKeyLabels);
    	    hotKeys = new String[hotKeyEntries.size()];
    	    hotKeyEntries.copyInto(hotKeys);

    	    linkItems = new ImageSlice[activeImageLinks.size()];
    	    activeImageLinks.copyInto(linkItems);
    	}
     /**
      * Loads an article image, falling back to no.png and then to a blank 1x1 image, so it never
      * returns null and callers can read its size.
      */
     private static Image loadArticleImage(String filename)
		{
		Image img;
		try
			{
                    img = Image.createImage("/resources/imageSource/forArticles/"+ filename);
			}
		catch(Exception e)
			{
				try
				{
                         img = Image.createImage("/resources/imageSource/forArticles/no.png");
				}
				catch(Exception e1)
				{
					img = Image.createImage(1,1);
				}
			}
		return img;
	}	

     /**
      * Draws the visible part of the article at vertical offset offsetY: plain images, then link
      * images with centre detection, then only the lines that can be seen.
      */
     private void drawArticleLines(Graphics g, int offsetY)
		{
			// A plain image is drawn if its start or end is in view, or if it spans the whole
			// view; the top check allows 30 px more above.
			for(int i=0;i<imageItems.length;i++)
				{
					// Content y maps to screen y as start + headerHeight + 4 + offsetY.
					if((imageItems[i].start>-offsetY-30 && imageItems[i].start<-offsetY+contentHeight) || (imageItems[i].end>-offsetY-30 && imageItems[i].end<-offsetY+contentHeight) || (imageItems[i].start<-offsetY-30 && imageItems[i].end>-offsetY+contentHeight))
						{
							g.drawImage(imageItems[i].image, screenWidth/2, imageItems[i].start+headerHeight+4+offsetY,Graphics.TOP|Graphics.HCENTER);
						}
				}			
			// Link images use the same test without the extra 30 px.
			for(int i=0;i<linkItems.length;i++)
				{

					if((linkItems[i].start>-offsetY && linkItems[i].start<-offsetY+contentHeight) || (linkItems[i].end>-offsetY && linkItems[i].end<-offsetY+contentHeight) || (linkItems[i].start<-offsetY && linkItems[i].end>-offsetY+contentHeight))
						{
						// A link becomes active while its top is within 5 px of the position that
						// centres it: with a 208 px screen and a 40 px image, between 79 and 89
						// px.
						if(linkItems[i].start+headerHeight+4+offsetY<screenHeight/2-linkItems[i].image.getHeight()/2+5 && linkItems[i].start+headerHeight+4+offsetY>screenHeight/2-linkItems[i].image.getHeight()/2-5)
							{
                              g.setColor(bgRed, bgGreen, bgBlue);
								linkType = "LinkedImage";
								autoScroll = false;
								linkUrl = linkItems[i].linkUrl;
								// A trailing '#' marks a stream; it is removed before the URL is
								// used.
								if(linkUrl.endsWith("#"))
									{
										linkKind = "StreamingLink";
										linkUrl = linkUrl.substring(0,linkUrl.length()-1);
									}
								g.fillRect(screenWidth/2-linkItems[i].image.getWidth()/2,linkItems[i].start+headerHeight+4+offsetY,linkItems[i].image.getWidth(),linkItems[i].image.getHeight());
								selectedLink = i;
							}
						else
							{
								// Only the link that set the state clears it, so other links
								// leaving view do not cancel it.
								if(selectedLink == i)
									{
										linkType = "";
										linkKind = "";
									}
							}
							g.drawImage(linkItems[i].image, screenWidth/2, linkItems[i].start+headerHeight+4+offsetY,Graphics.TOP|Graphics.HCENTER);
						}
				}			
                    // Text uses the chosen colour and is clipped inside the bars with 4 px side
                    // margins.
                    g.setColor(fontColor[0], fontColor[1], fontColor[2]);
               g.setClip(4,topBar.getHeight(),screenWidth-8,screenHeight-bottomBar.getHeight()-topBar.getHeight());          
			int y = headerHeight+4+offsetY;
			g.setFont(font);

               int lineGap = 2;
			int lineHeight = font.getHeight()+lineGap;
			int from = Math.max(-y/lineHeight, 0);
			int to = from+contentHeight/lineHeight+2;

			int j = from;
			while(j<lineCount && j <= to)
				{
					g.drawString(lines[j],6,y+j*lineHeight,Graphics.TOP|Graphics.LEFT);					
					j++;
				}
			// endLine and lineTotal feed the scroll bar in paint.
			endLine = j;
              lineTotal = lines.length;
               if(relayoutNeeded)
                    {
                         relayoutNeeded = false;
                         // Rows per page use the font height without the 2 px gap, and are
                         // recomputed only after a re-wrap.
                         pageRows = ((screenHeight-(bottomBar.getHeight()+topBar.getHeight()))/font.getHeight());
                    }
               }

}
