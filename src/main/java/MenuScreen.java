/*
 * Draws the game's screens outside play on a 240x320 canvas: splash, sound prompt, loading run,
 * menus, wrapped text pages, rankings and name entry. It also keeps the local top-five score
 * table. Drawing goes through GameScreen's helpers (setFont, drawString, gridMap frames), and most
 * screens first paint the full frame from drawFrame. Each menu is drawn in two passes that share a
 * 54-pixel row pitch and the fields selectedIndex and game.menuLastSel: drawRowsBackdrop paints
 * the row art, then drawLabelColumn writes the labels over it. Name entry needs resetNameInput
 * first; then handleNameInput runs each tick, drawNameInput paints the buffer, and insertScore
 * files enteredName and saves the table to record 9 through persistScores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements ResponseListener {
	public Image splashImage, background, revengeImage;
	/**
	 * Starts at 18. drawSplash moves it to 1 and drawLoading to 9, while other methods branch on
	 * 8, 11, 14 and 17 to adjust layout.
	 */
	public byte state = 18;
	public GameScreen game;
	/**
	 * frameCounter is shared by the splash delay and the loading dots. A selectedIndex of -1
	 * highlights no menu row.
	 */
	public int frameCounter = 0, selectedIndex = -1;
	public Sprite[] promptSprites, iconSprites, spareSprites, fontSmall, fontHuge, fontBold, fontNormal, fontItalic, fontSelected;
	public Sprite[] introSprites;
	String[] mainMenuItems = {"PLAY", "HIGH SCORES", "OPTIONS", "INFO", "EXIT"};
	String[] optionsMenuItems = {"HELP", "ABOUT", "CREDITS"};
	public int scrollOffset = 0;
	/**
	 * Static, and overwritten by every drawWrappedText call (20, or 25 for styles 0 to 2), so the
	 * last text drawn sets it.
	 */
	public static byte lineHeight = 15;
	public int messageIndex;
	/**
	 * Set by drawWrappedText to the index of the last wrapped line, so the line count is
	 * lineCount+1.
	 */
	int lineCount;
	int highlightIndex = -1;
	/**
	 * Parallel to playerNames. insertScore keeps both in descending score order.
	 */
	public int[] scores = new int[5];
	/**
	 * Written by computeRank with the first slot whose stored score is below game.finalScore.
	 */
	public byte insertRank = 0;
	public String[] playerNames = {"XXXX","XXXX","XXXX","XXXX","XXXX"};

	String loadingText = "LOADING";
	/**
	 * drawRankings shows the local table when this is 2 and the paged list from game.rankList when
	 * it is 1.
	 */
	byte menuMode = 2;
	/**
	 * Zero-based page of five entries in the paged ranking list.
	 */
	int page = 0;
	boolean isTyping;
	int rankIndex = -1;
	String rank = "";
	String emptySlot = " Empty ";
	String[] slotNames = {emptySlot, emptySlot, emptySlot};
	String[] slotLabels = {emptySlot, emptySlot, emptySlot};

	/**
	 * The fonts load before persistScores(0, 9), so names and scores come from the stored record
	 * before any screen is drawn.
	 */
	public MenuScreen(GameScreen game) {
		this.game = game;
		fontHuge = ResourceLoader.loadSprites(4100);
		fontBold = ResourceLoader.loadSprites(4097);
		fontNormal = ResourceLoader.loadSprites(4098);
		fontItalic = ResourceLoader.loadSprites(4099);
		fontSelected = ResourceLoader.loadSprites(4096);
		fontSmall = ResourceLoader.loadSprites(2050);
		persistScores(0, 9);
	}

	/**
	 * Does nothing with any response.
	 */
	public void onResponse(int status, byte[] content) {
	}

	public void resetAnimation() {
		frameCounter = 0;
	}

	/**
	 * Paints the splash centred on black. The counter rises from 0, and on the 42nd call (counter
	 * 41) state becomes 1, the sound prompt loads and the image is released. This method must not
	 * be called again after state leaves the splash.
	 */
	public void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Anchor 20 is TOP|LEFT, so subtracting half the image size centres it on (120,160).
		g.drawImage(splashImage, 120-splashImage.getWidth()/2,160-splashImage.getHeight()/2, 20);
		if (frameCounter > 40) {
			state = 1;
			frameCounter = 0;
			game.loadSoundPrompt();
			game.updateSoftKeys();
			splashImage = null;
		}
		else
			frameCounter++;
	}

	public void drawSoundPrompt(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		game.updateAnimation(1, game.frameCount);
		game.drawSprite(g, promptSprites, 1, 97, 137, 0);
	}
	
	/**
	 * Loads the background image only on the first call.
	 */
	public void loadBackground(){
		if(background == null)
			background = ResourceLoader.getImage(1024);
	}
	
	public void drawBackground(Graphics g) {
		g.drawImage(background, 0, 0, 20);
	}
	
	public void drawDefault(Graphics g) {
		drawBackground(g);
	}
	
	/**
	 * Writes the label column for one menu. The menu code picks the item array and the per-row x
	 * offsets, and every row sits 54 pixels below the previous one. Codes 3, 6, 7 and 11 come from
	 * the main, info, options and pause screens, and any other code draws nothing.
	 */
	public void drawLabelColumn(Graphics g, int posX, int posY, int size, int menu) {
		int x = posX, y = posY, xOffset = 0;
		switch (menu) {
		case 3 :
			for (int i = 0; i < size; i++) {
				if (i == 0)
					xOffset = -2;
				else if (i == 1 || i == size - 2)
					xOffset = 30;
				else if (i == size - 1)
					xOffset = -20;
				else
					xOffset = 45;
				// The label is centred at (216+x+xOffset)/2; for main menu row 0 that is
				// (216-103-2)/2 = 55. The chosen option draws an empty string, leaving its row to
				// the animation drawn by drawRowsBackdrop. The highlight font applies only while
				// no option is chosen (menuLastSel == -1).
				if(i == game.menuLastSel)
					game.drawString(g, "", (216+x+xOffset)/2, y, Graphics.TOP | Graphics.HCENTER);
				else if (i == selectedIndex && game.menuLastSel == -1) {
					// The highlighted label uses the selected font and sits 2 pixels lower than
					// the plain labels.
					game.setFont(fontSelected);
					game.drawString(g,  mainMenuItems[i], (216+x+xOffset)/2, y+5, Graphics.TOP|Graphics.HCENTER);
				}
				else {
					game.setFont(fontNormal);
					game.drawString(g, mainMenuItems[i], (216+x+xOffset)/2, y+3, Graphics.TOP|Graphics.HCENTER);
				}
				y += 54;
			}
			break;
		case 6 :
			// xOffset is assigned only for rows 0 to 2, and the info screen passes exactly 3 rows.
			for (int i = 0; i < size; i++) {
				if (i == 0)
					xOffset = -20;
				else if (i == 1)
					xOffset = 40;
				else if (i == 2)
					xOffset = -10;
				if (i == game.menuLastSel) 
					game.drawString(g, "", (216+x+xOffset)/2, y, Graphics.TOP | Graphics.HCENTER);
				else if (i == selectedIndex && game.menuLastSel == -1) {
					game.setFont(fontSelected);
					game.drawString(g, optionsMenuItems[i], (216+x+xOffset)/2, y+5, Graphics.TOP|Graphics.HCENTER);
				}
				else {
					game.setFont(fontNormal);
					game.drawString(g, optionsMenuItems[i], (216+x+xOffset)/2, y+3, Graphics.TOP|Graphics.HCENTER);
				}
				y += 54;
			}
			break;
		case 7 :
			for (int i = 0; i < size; i++) {
				if (i == 0)
					xOffset = -30;
				else if (i == 1)
					xOffset =  - 8;
				if (i == game.menuLastSel) 
					game.drawString(g, "", (216+x+xOffset)/2, y, Graphics.TOP | Graphics.HCENTER);
				else if (i == selectedIndex && game.menuLastSel == -1) {
					game.setFont(fontSelected);
					game.drawString(g, game.soundMenuItems[i], (216+x+xOffset)/2, y+5, Graphics.TOP|Graphics.HCENTER);
				}
				else {
					game.setFont(fontNormal);
					game.drawString(g, game.soundMenuItems[i], (216+x+xOffset)/2, y+3, Graphics.TOP|Graphics.HCENTER);
				}
				y += 54;
			}
			break;
		case 11 :
			// With the pause menu's 4 rows, rows 0 and 3 get offset 0 and rows 1 and 2 get offset
			// 28.
			for (int i = 0; i < size; i++) {
				if (i == 0 || i == size - 1)
					xOffset = 0;
				else if (i == 1 || i == size - 2)
					xOffset = 28;
				if (i == game.menuLastSel) 
					game.drawString(g, "", (216+x+xOffset)/2, y, Graphics.TOP | Graphics.HCENTER);
				else if (i == selectedIndex && game.menuLastSel == -1) {
					game.setFont(fontSelected);
					game.drawString(g, game.pauseMenuItems[i], (216+x+xOffset)/2, y+5, Graphics.TOP|Graphics.HCENTER);
				}
				else {
					game.setFont(fontNormal);
					game.drawString(g, game.pauseMenuItems[i], (216+x+xOffset)/2, y+3, Graphics.TOP|Graphics.HCENTER);
				}
				y += 54;
			}
			break;
		}
	}
	
	/**
	 * Paints each row's art at y+i*54 using the same offset pattern as the labels. The chosen row
	 * plays game.menuAnimPlayer, the highlighted row gets frame 8 on the left and frame 9 on the
	 * right, and every other row gets frame 7.
	 */
	public void drawRowsBackdrop(Graphics g, int posX, int posY, int size, int menu) {
		int x = posX, y = posY, xOffset = 0;
		for (int i = 0; i < size; i++) {
			// Reset each row so one row's offset does not carry into the next.
			xOffset = 0;
			if (i == 0)
				xOffset = 0;
			else if (i == 1 || i == size - 2)
				xOffset = 22;
			else if (i == size - 1)
				if(state == 11){
					xOffset = 0;
					System.out.println("dd");
				}else
				xOffset = -20;
			else
				xOffset = 35;
			if (i == game.menuLastSel) {
				// The animation frame is drawn only on ticks where update returns true.
				if(game.menuAnimPlayer.update(game.frameCount)){
					game.menuAnimPlayer.drawCurrentFrame(g, xOffset+x, y+i*54, 0);
				}
			}
			else if (i == selectedIndex && game.menuLastSel == -1) {
				game.gridMap.drawFrame(g, 8, xOffset+x, y+i*54, 0);
				// The right piece sits 166 pixels (216-50) to the right of the left piece.
				game.gridMap.drawFrame(g, 9, xOffset+x+216-50, y+i*54, 0);
			}
			else
				game.gridMap.drawFrame(g, 7, xOffset + x, y + i * 54, 0);
		}
	}
	/**
	 * Frame 5 of gridMap at the origin forms the full-screen backdrop that most screens paint
	 * first.
	 */
	public void drawFrame(Graphics g) {
		game.gridMap.drawFrame(g, 5,0,0,0);	
	
	}
	public void drawMainMenu(Graphics g) {
		drawFrame(g);
		// The backdrop must come first so the labels, placed 7 pixels lower, are drawn on top of
		// the row art.
		drawRowsBackdrop(g, -50, 30, 5, 3);
		drawLabelColumn(g, -103, 37, 5, 3);
	}
	
	public void drawPowerUpInfo(Graphics g) {
		drawGame(g);
		// A height of 5 shows five lines at a time, in the bold style, centred at x 120.
		drawWrappedText(g, messageIndex, 200, 5, 30, 120, 1);
	}
	
	public void drawLoading(Graphics g) {
		drawFrame(g);
		// Each stage of the dotted text shows for five frames. The counter runs from 0 to 20 and
		// then restarts at 0.
		if (frameCounter == 5) {
			loadingText = "LOADING";
			frameCounter++;
		}
		else if (frameCounter == 10) {
			loadingText = "LOADING.";
			frameCounter++;
		}
		else if (frameCounter == 15) {
			loadingText = "LOADING..";
			frameCounter++;
		}
		else if (frameCounter == 20) {
			loadingText = "LOADING...";
			frameCounter = 0;
		}
		else
			frameCounter++;
		game.drawString(g, loadingText, 70, 160, 20);					
		// Moves four bees right by 4 pixels a frame, where beeState[i] holds a bee's x and y. A
		// bee at y 160 or lower on screen switches to animation 1.
		for (int i = 0; i < 4; i++) {
			if (game.beeAnimPlayer[i].getY() >= 160)
				game.beeAnimPlayer[i].setAnimation(1);
			// Every pass of the loop tests bee 3's x, so once it reaches 240 no bee moves or is
			// drawn. The cache is cleared, state becomes 9 and the level is reset.
			if (game.beeState[3][0] >= 240) {
				ResourceLoader.clearCache(null);
				state = 9;
				game.resetLevel();
				if (game.gameSound)
				game.playSound(1);
				
			}
			else {
				game.beeState[i][0]+=4;
				game.beeAnimPlayer[i].update(game.frameCount);
				game.beeAnimPlayer[i].drawCurrentFrame(g, game.beeState[i][0], game.beeState[i][1], 0);
			}
		}
	}

	/**
	 * Fills game.beeAnimPlayer with 50 actors and game.smashAnimPlayer with 11, all on animation
	 * 3. The game arrays must already exist with at least that many slots.
	 */
	public void initSprites() {
		for (int i = 0; i < 50; i++) {
				game.beeAnimPlayer[i] = new Actor(game.beeMap);
			game.beeAnimPlayer[i].setAnimation(3);
		}
		for (int i = 0; i < 11; i++) {
			game.smashAnimPlayer[i] = new Actor(game.beeMap);
			game.smashAnimPlayer[i].setAnimation(3);
		}
		
		// Runs after the first loop because it attaches one new Effect to each bee actor created
		// there.
		for (int i = 0; i < 50; i++) {
			game.destructionAnimEffects[i] = new Effect();
			game.beeAnimPlayer[i].setEffect(game.destructionAnimEffects[i]);
		}
	}

	
	/**
	 * The paint order sets the layering: background first, then bees, power-up and HUD, with the
	 * target digit on top.
	 */
	public void drawGame(Graphics g) {
	
		game.paintBackground(g);
		game.paintBees(g);
		game.paintPowerUp(g);
		game.paintHud(g);
		game.paintTargetDigit(g);
	
	}
	public void drawRevengePrompt(Graphics g) {
		drawFrame(g);
		g.drawImage(revengeImage,30,40,20);
		game.setFont(fontNormal);
		game.drawString(g, "LOOKS LIKE THESE ANTS ", 120, 150, Graphics.TOP | Graphics.HCENTER);
		game.drawString(g, "OUT AMARTED YOU", 120, 180, Graphics.TOP | Graphics.HCENTER);
		game.drawString(g, "WOULD YOU LIKE TO ", 120, 230, Graphics.TOP | Graphics.HCENTER);
		game.drawString(g, " TAKE REVENGE?", 120, 260, Graphics.TOP | Graphics.HCENTER);
	}

	public void drawPauseMenu(Graphics g) {
		drawFrame(g);
		// The pause menu draws 4 rows, with the labels 7 pixels below the backdrop rows as on the
		// main menu.
		drawRowsBackdrop(g, -20, 64, 4, 11);
		drawLabelColumn(g, -73, 71, 4, 11);
	}

	public void drawHelp(Graphics g) {
		drawFrame(g);
		// A posX of -1 centres the text at x 120. Height 4 shows four lines starting at y 125.
		drawWrappedText(g, 3, 240, 4, 125, -1, 2);
	}

	/**
	 * Draws text resource index as a title centred at x 120, y 35, in the normal font.
	 */
	public void drawCenteredText(int index, Graphics g) {
		game.setFont(fontNormal);
		game.drawString(g, game.texts.getString(index), 120, 35, Graphics.TOP | Graphics.HCENTER);
		
	}
	
	public void drawOptions(Graphics g) {
		drawFrame(g);
		drawCenteredText(22, g);
		// The options rows take their labels from game.soundMenuItems (menu code 7).
		drawRowsBackdrop(g, -25, 111, 2, 7);
		drawLabelColumn(g, -45, 118, 2, 7);
	}
	
	public void drawCredits(Graphics g) {
		drawFrame(g);
		drawWrappedText(g, 27, 200, 6, 100, 120, 0);
	}
	
	public void drawInfoMenu(Graphics g) {
		drawFrame(g);
		drawCenteredText(24, g);
		// The info screen's three rows use optionsMenuItems (menu code 6).
		drawRowsBackdrop(g, -20, 84, 3, 6);
		drawLabelColumn(g, -73, 91, 3, 6);
	}
	
	public void drawIntro(Graphics g) {
		drawFrame(g);
		drawWrappedText(g, 0, 240, 7, 100, -1, 0);		
	}
	
	public void drawAbout(Graphics g) {
		drawFrame(g);
		drawWrappedText(g, 1, 240, 7, 100, -1, 0);
	}
	
	/**
	 * menuMode 2 lists playerNames and scores in five rows, 20 pixels apart from y 110. menuMode 1
	 * pages through game.rankList five entries at a time.
	 */
	public void drawRankings(Graphics g) {
		drawFrame(g);
		drawCenteredText(9, g);
		if (menuMode == 2)
			game.drawString(g, game.texts.getString(8), 120, 245, Graphics.TOP|
					Graphics.HCENTER);
		else if (menuMode == 1)
			game.drawString(g, game.texts.getString(7), 120, 245, Graphics.TOP|
					Graphics.HCENTER);

		if (menuMode == 1) {
			// Example with rankTotal 12: page 0 (0 < 7) and page 1 (5 < 7) show the next-page
			// arrow, and page 2 (10 < 7 fails) does not.
			if (page > 0) {
				drawArrow(g, 1, 102, 305);
			}
			if (page * 5 < game.rankTotal - 5) {
				drawArrow(g, 2, 112, 305);
			}
		}

    game.setFont(fontNormal);
		if (menuMode == 2) {
			game.drawString(g, game.texts.getString(12), 20, 80, 20);
			game.drawString(g, game.texts.getString(13), 150, 80, 20);
		}
		else if (game.contentCodeRecieved >= 0) {
			game.drawString(g, game.texts.getString(10), 6, 80, 20);
			game.drawString(g, game.texts.getString(12), 75, 80, 20);
			game.drawString(g, game.texts.getString(13), 170, 80, 20);
		}
    game.setFont(fontSmall);
		for (int i = 0; i < 5; i++) {			
			if (menuMode == 2) {
				game.drawString(g, playerNames[i], 20, (i)*20+110, 20);
				game.drawString(g, scores[i]+"", 160, (i)*20+110, 20);
			}
			else if (i + page * 5 <= game.rankTotal - 1){
				// rankList and rankScores are read by on-page row i, while the displayed rank
				// adds page*5.
				if (game.rankList[i] != null &&
						game.contentCodeRecieved >= 0) {
					game.drawString(g, (i+1+page*5)+"", 15, (i)*20+110, 20);
					game.drawString(g, game.rankList[i], 80, (i)*20+110, 20);
					game.drawString(g, game.rankScores[i], 180, (i)*20+110, 20);
				}
				// This sits inside the row loop, so the same line is redrawn at the same spot for
				// each row that passes the test.
				if (showRank)
					game.drawString(g, "Your Rank is " + game.rankTexts, 120, 215, Graphics.TOP | Graphics.HCENTER);						

			}
		}
	}

	public void drawFullGame(Graphics g) {
		drawFrame(g);
		drawCenteredText(30, g);
		drawWrappedText(g, 29, 240, 4, 125, -1, 2);
	}

	public void drawPrompt(Graphics g) {
		drawFrame(g);
		drawCenteredText(25, g);
		drawWrappedText(g, 2, 240, 4, 125, -1, 2);
	}

	// Text-input buffer state
    public StringBuffer nameBuffer;
	
 public int cursorOffset = 0;
 public int menuType = 0;
 public int blinkCounter = 0;
 
 public int cursorPos;
 public int cursorState;
	
/**
 * Index 0 is '_', and A to Z follow at 1 to 26. handleNameInput computes indexes into this string.
 */
public String charset = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";
public byte charIndex = 0;
/**
 * Counts idle ticks after a letter key, up to 20. At 20 the pending letter is committed and the
 * cursor moves on.
 */
byte holdTimer = 0;
/**
 * Key id of the last letter key. It becomes -1 after a reset or delete and 0 after an automatic
 * advance, so the next press counts as a new key.
 */
byte lastKey = -1;
/**
 * Which letter of the current key's group is shown. It wraps after 3 letters, or after 4 on keys 7
 * and 9.
 */
byte repeatCount = 0;
int lastIndex = -1;
public String enteredName = "";
public int menuIndex = 0;
public int itemCount = 0;
static String statusText = "";
int tickCount = 0;
/**
 * drawNameInput clears this one second after game.powerUpTime.
 */
boolean showMinLengthWarning = false;
int drawPos = 110;
public boolean showRank = false;
 
 /**
  * Must run before handleNameInput or drawNameInput, since both read nameBuffer. A holdTimer of 20
  * means the first key press finds no pending letter to commit.
  */
 public void resetNameInput(){
		cursorState =-1;
		cursorPos = 0;
		nameBuffer = null;
		nameBuffer = new StringBuffer("------");
		charIndex = 0;
		holdTimer = 20;
		lastKey = -1;
		repeatCount = 0;
		cursorPos = 0;
	 
	 }

	// Multi-tap name entry on the number keys
	public void handleNameInput() {
		int keyPressState = game.getKeyPressState();
		// Cycles from 0 to 31. drawNameInput blinks the cursor character on bit value 4, so it
		// shows for four ticks and hides for four.
		if(blinkCounter++>30)
			blinkCounter = 0;	
		// On an empty slot the cursor first steps back, and reaching position 0 clears isTyping.
		// The deletion then shifts later letters left and appends '-'. Example: "AB----" with the
		// cursor at 2 becomes "A-----" with the cursor at 1.
		if (isDeleteKeyPressed()) {
			if(nameBuffer.charAt(cursorPos) == '-'){
				if(cursorPos>0)
					cursorPos--;
				if(cursorPos == 0)
					isTyping = false;
			}
			nameBuffer= nameBuffer.deleteCharAt(cursorPos);
			nameBuffer.append("-");
			holdTimer = 20;
			lastKey = -1;
			requestRepaint(6);
		} else if(isLeftKeyPressed()){
				// Left and right wrap, so moving left from position 0 goes to 5 and moving right
				// from 5 goes to 0.
				cursorState = 0;
				if(cursorPos>0)
					cursorPos--;
				else 
					cursorPos = nameBuffer.length()-1;
				requestRepaint(6);
		}else if(isRightKeyPressed()){
				cursorState = 0;
				if(cursorPos<nameBuffer.length()-1)
					cursorPos++;
				else 
					cursorPos = 0;
				requestRepaint(7);
		} else if ((keyPressState  >= 1 << 18) && (keyPressState <= 1 << 25)) {
			System.out.println("keyPressState1="+keyPressState);
			isTyping = true;
			int keyPressState2 = keyPressState/65536;
			int keyId = highestBit(keyPressState2);
			int keyState = 0;
			// A different key commits any pending letter (holdTimer between 1 and 19) by advancing
			// the cursor, then starts the group again at its first letter.
			if(keyId!=lastKey){
				if((holdTimer<20)&&(holdTimer>0))
					if(cursorPos<nameBuffer.length()-1)	
						cursorPos++;		
					repeatCount = 0;
					holdTimer = 0;
				
			}else if((holdTimer<20) || (cursorPos == nameBuffer.length()-1 )) {
				holdTimer = 0;
				repeatCount++;
				if((keyId == 7) || (keyId==9)){
					if(repeatCount>3)
						repeatCount = 0;
				}else{
					if(repeatCount>2)
						repeatCount = 0;
				}
			}
			
			if(keyId>7)	
				keyState = 1;
				
			lastKey = (byte) keyId;
				// The index is (keyId-2)*3+repeatCount+1, plus 1 above key 7. Key 2 gives A to C
				// (1 to 3), key 7 gives P to S (16 to 19), key 8 gives T to V (20 to 22) and key 9
				// gives W to Z (23 to 26).
				nameBuffer.setCharAt(cursorPos, charset.charAt((keyId-2)*3+repeatCount+1+keyState));
		requestRepaint(8);
		}else{
			// Idle ticks only. After 20 idle ticks the cursor advances unless it is on the last
			// slot.
			if(holdTimer<20){
				holdTimer++;
				if(holdTimer == 20){
					if(cursorPos<nameBuffer.length()-1)	
						cursorPos++;
					lastKey = 0;
					repeatCount = 0;
				}
			}
		}
	}
	
	// Index of the highest set bit, or -1 for zero
	public int highestBit(int i) {
        // Finds the bit by halving the search width 16, 8, 4, 2, 1. For 512 it shifts by 8 to get
        // 2, then by 1 to get 1, and returns 9. It expects a non-negative value.
        int r = 0;
        if (i >= 65536) {
            i >>= 16;
            r += 16;
        }
        if (i >= 256) {
            i >>= 8;
            r += 8;
        }
        if (i >= 16) {
            i >>= 4;
            r += 4;
        }
        if (i >= 4) {
            i >>= 2;
            r += 2;
        }
        if (i >= 2) {
            i >>= 1;
            r += 1;
        }
        if (i == 0) {
            r=-1;
        }
        return r;
    }


	public void drawNameInput(Graphics g) {
		drawFrame(g);
		int yPos = 235;
		// In state 14 the entry is drawn 75 pixels higher, at y 160.
		if(state == 14)
			yPos=yPos-75;
		// Characters are centred 17 pixels apart from x 80. The cursor character is drawn
		// separately so it can blink.
		for(int i=0;i<nameBuffer.length();i++){
			if(i!=cursorPos){
				game.setFont(fontNormal);
				game.drawString(g, nameBuffer.charAt(i)+"", 80+(i)*17,
						yPos, Graphics.TOP|Graphics.HCENTER);
			}
			if((blinkCounter&4)==0){
				game.setFont(fontNormal);
				if(cursorPos<5)
					game.drawString(g, nameBuffer.charAt(cursorPos)+"", 80+(cursorPos)*17,
							yPos, Graphics.TOP|Graphics.HCENTER);		
				else
					game.drawString(g, nameBuffer.charAt(5)+"", 80+(cursorPos)*17,
							yPos, Graphics.TOP|Graphics.HCENTER);				
			}
		}
		String testString = game.texts.getString(14);
		game.drawString(g, testString, 120, yPos+ 25, Graphics.TOP|Graphics.HCENTER);
		game.drawString(g, game.texts.getString(6),120, yPos-25, Graphics.TOP|Graphics.HCENTER);
		if (showMinLengthWarning) {
			game.drawString(g, "PLEASE ENTER MINIMUM ", 120, yPos+ 60, Graphics.TOP|Graphics.HCENTER);
			game.drawString(g, "1 CHARACTER ", 120, yPos+ 80, Graphics.TOP|Graphics.HCENTER);
			long time = System.currentTimeMillis();
			// The minimum-length warning stays for one second from game.powerUpTime.
			if (time >= game.powerUpTime + 1000L) {
				showMinLengthWarning = false;
				game.powerUpTime = 0L;
			}
		}
	}
	/**
	 * The item argument is not used, and every call repaints the whole screen.
	 */
	public void requestRepaint(int item){
		game.repaintScreen();
			
	}
	public void updateTimer(){
			if(game.gameVibration)
				game.vibrate(300);
	}
    
    /**
     * Each helper below checks one fixed key code through game.isKeyPressed: delete is 10, left is
     * 2, right is 5 and down is 27. isNineHeld instead checks code 25 through isKeyHeld.
     */
    public boolean isDeleteKeyPressed() {
        return game.isKeyPressed((byte) 10);
    }

   public boolean isKey17Pressed() {
        return game.isKeyPressed((byte) 17);
    }

   public boolean isKey18Pressed() {
        return game.isKeyPressed((byte) 18);
    }
	public boolean isKey19Pressed() {
        return game.isKeyPressed((byte) 19);
    }
	   public boolean isKey20Pressed() {
        return game.isKeyPressed((byte) 20);
    }
	   public boolean isKey21Pressed() {
        return game.isKeyPressed((byte) 21);
    }
	   public boolean isKey22Pressed() {
        return game.isKeyPressed((byte) 22);
    }
	public boolean isKey23Pressed() {
        return game.isKeyPressed((byte) 23);
    }
	public boolean isKey24Pressed() {
        return game.isKeyPressed((byte) 24);
	}
    public boolean isKey25Pressed() {
        return game.isKeyPressed((byte) 25);
	}
    
    public boolean isKey16Pressed() {
        return game.isKeyPressed((byte) 16);
    }
    public boolean isKey1Pressed() {
        return game.isKeyPressed((byte) 1);
    }
    public boolean isKey6Pressed() {
        return game.isKeyPressed((byte) 6);
    }
   public boolean isLeftKeyPressed() {
        return game.isKeyPressed((byte) 2);
        
    }
   public boolean isRightKeyPressed() {
       return game.isKeyPressed((byte) 5);
    }

   public boolean isDownPressed() {
        return game.isKeyPressed((byte) 27);
    }
   public boolean isNineHeld() {
        return game.isKeyHeld((byte) 25);
    }
   public boolean isKey29Pressed() {
        return game.isKeyPressed((byte) 29);
    }
    public boolean isKey8Pressed() {
        return game.isKeyPressed((byte) 8);
    }
    /**
     * Directions 1 to 4 draw frames 3, 1, 0 and 2 of sprite set 6144, and any other value draws
     * nothing. In this class 1 marks more content above and 2 more content below.
     */
    public void drawArrow(Graphics g, int direction, int x, int y) {
		if (direction == 1) {
			game.drawSpriteFrame(g, iconSprites, 6144, 3, x, y, 0);
		} else if (direction == 2) {
			game.drawSpriteFrame(g, iconSprites, 6144, 1, x, y, 0);
		} else if (direction == 3) {
			game.drawSpriteFrame(g, iconSprites, 6144, 0, x, y, 0);
		} else if (direction == 4) {
			game.drawSpriteFrame(g, iconSprites, 6144, 2, x, y, 0);
		}
	}
    // Word-wraps a text resource and draws its visible, scrollable lines
	public void drawWrappedText(Graphics g, int index, int right, int height, int topMargi, int posX, int style) {
		String message;
		message = game.texts.getString(index);
		int rightMargin = right, elementHeight = height - 1, charWidth;
		// Capacity guess for line breaks. For 300 characters at width 240 it is 2100/240+50 = 58
		// slots.
		int line = -1, NUM_LINES = message.length()*7/rightMargin+50;
		char[] msgChars = message.toCharArray();
		lineHeight = 20;
		if(style == 0){
			lineHeight = 25;
		game.setFont(fontSmall);
		}else if(style == 1){
			lineHeight = 25;
		game.setFont(fontBold);
		}else if(style == 2){
			lineHeight = 25;
			game.setFont(fontNormal);
		}else if(style == 3)
			game.setFont(fontItalic);
		int stringLength = message.length();
		int[] separator = new int[NUM_LINES], separatorLength = new int[NUM_LINES-1];
		int x = posX, y = topMargi;
		separator[0] = -1;
		int stringWidth = 0;

		game.prepareText();
	if(x == -1){
			x = 120;
		}
		// Word widths add up without spaces or carets. At each break point the word joins the
		// current line if the line, the break character and the word fit in rightMargin, and
		// otherwise it opens a new line. Example at width 200: a 150-pixel line takes a 40-pixel
		// word with a 5-pixel space (195) but not a 50-pixel word (205).
		for (int i = 0; i < stringLength; i++) {
			charWidth = game.charWidth(msgChars[i]);
			if (msgChars[i] != ' ' && msgChars[i] != '^')
				stringWidth += charWidth;
			if ((i == stringLength-1) || msgChars[i] == ' ' || msgChars[i] == '^') {
				if (line != -1 && separatorLength[line]+stringWidth+charWidth <= rightMargin)
					separatorLength[line] += charWidth;
				else
					line++;
				separatorLength[line] += stringWidth;
				separator[line+1] = (i == stringLength - 1) ? i + 1 : i;
				stringWidth = 0;
				// A caret forces a break after its word and then draws as a space. Two carets in a
				// row leave an empty line.
				if (msgChars[i] == '^') {
					msgChars[i] = ' ';
					line++;
				}
			}
			
		}
		String tempString = "";
		lineCount = line;
		StringBuffer buf = new StringBuffer(0);
		
		if (scrollOffset < 0)
			scrollOffset = 0;
		if (line > elementHeight) {
			if (scrollOffset >= line - elementHeight) 
				scrollOffset = line - elementHeight;
			if (scrollOffset < line - elementHeight) {
				if(state == 17)
					drawArrow(g, 2, 107, 165);
				else
					drawArrow(g, 2, 107, 300);
			}
		}
		else {
			scrollOffset = 0;
		}
		if (scrollOffset > 0) {
			if(state == 17)
				drawArrow(g, 1, 120, 165);
			else
				drawArrow(g, 1, 120, 300);
		}
		
		// Draws height lines, from scrollOffset to scrollOffset+elementHeight, and skips indexes
		// past the last line.
		for (int i = scrollOffset; i <= (scrollOffset+elementHeight); i++) {
			int zoomIndex = 0;
			if (i >= line+1 || i < 0)
				continue;
			
			buf.setLength(0);
			buf.insert(0, message.substring(separator[i]+1, separator[i+1]));
				if (buf.length() > 0) {
					// '#' is replaced by the version string
					if(state== 8){
					// Removes only the first '#' and adds the version at the end of the line, not
					// where the '#' stood.
					int indexer = buf.toString().indexOf('#');
					if(indexer>=0){
						buf =	buf.deleteCharAt(indexer);
						buf.append(game.version);
					}	
					}
					// '&' starts a hex code that is stripped from the line
					int tempStringChar = 0;
					while (tempStringChar != -1) {
						tempString = buf.toString();
						tempStringChar = buf.toString().indexOf('&', zoomIndex);
						int maxString = 0;
						if (tempStringChar != -1) {
							buf =	buf.deleteCharAt(tempStringChar);
							// The code after '&' runs to the next space or the end of the line.
							// Example: in "&FF0 word" the '&' and three characters are removed,
							// leaving " word".
							while (buf.charAt(tempStringChar+maxString) != ' ') {
								maxString++;
								if (maxString+tempStringChar >= buf.length())
									break;
							}
							for (int k = 0; k < maxString; k++)
								buf = buf.deleteCharAt(tempStringChar);
							
							BaseScreen.parseInt(tempString.substring(tempStringChar+1, (tempStringChar+1)+maxString), 16);
									
							buf.insert(tempStringChar, new StringBuffer().append("").toString());
							zoomIndex = tempStringChar;
						}
					}
					// A leading '~' shows that line in the normal font. Otherwise the font is set
					// from the style again for each line, which undoes a font change made by an
					// earlier '~' line.
					if(buf.charAt(0)=='~'){
						buf = buf.deleteCharAt(0);
						game.setFont(fontNormal);
					}else if(style == 0){
						lineHeight = 25;
					game.setFont(fontSmall);
					}else if(style == 1){
						lineHeight = 25;
					game.setFont(fontBold);
					}else if(style == 2){
						lineHeight = 25;
						game.setFont(fontNormal);
					}else if(style == 3)
						game.setFont(fontItalic);
					
					if(buf.charAt(0) == '`'){
						buf = buf.deleteCharAt(0);
					}
					// Rows are placed from the first visible line. With top 125 and lineHeight 25,
					// the third visible row is at y 175.
					game.drawBuffer(g, buf, x, y+(i-scrollOffset)*lineHeight, Graphics.TOP|Graphics.HCENTER);
				
				}
		}
	}
	
    // Persistence
    public void persistScores(int mode, int index) {
		if (mode == 0) {//read scores
			// The record holds finalScore, then five names, then five scores, and the read order
			// must match the write order below. If no record comes back, the defaults stay.
			BaseScreen.readBuffer = game.loadRecord(index);
			BaseScreen.readPos = 0;
			if (BaseScreen.readBuffer != null) {
				game.finalScore = BaseScreen.readInt();
				for (byte i = 0; i < playerNames.length; i++)
					playerNames[i] = BaseScreen.readString();
				for (byte i = 0; i < scores.length; i++)
					scores[i] = BaseScreen.readInt();
			}
		}
		else if (mode == 1) {//write score
			// A new 1024-byte buffer is used for each save and is dropped after saveRecord.
			BaseScreen.writeBuffer = new byte[1024];
			BaseScreen.writePos = 0;
			BaseScreen.writeInt(game.finalScore);
			for (byte i = 0; i < playerNames.length; i++) {
				BaseScreen.writeString(playerNames[i]);
			}
			for (byte i = 0; i < scores.length; i++)
				BaseScreen.writeInt(scores[i]);
			game.saveRecord(index, BaseScreen.writeBuffer);
			BaseScreen.writeBuffer = null;
		}
    }
	
    // Rank calculation and score insertion
    public boolean insertScore() {
		byte insertionIndex = -1;
		// Takes the first slot whose score is less than or equal to the final score, so a tie
		// places the new entry above the old one. Example: {500,300,200,100,50} with 300 becomes
		// {500,300,300,200,100}, with the new name in slot 1.
		for (byte i = 0; i < scores.length; i++) {
			if (scores[i] <= game.finalScore) {
				insertionIndex = i;
				System.out.println("insertionIndex="+insertionIndex);
				break;
			}
		}
		if (insertionIndex != -1) {
			// Shifts lower entries down one slot, dropping the fifth. The method returns false
			// without saving when the score is below all five.
			for (int i = scores.length-1; i > insertionIndex; i--) {
				scores[i] = scores[i-1];
				playerNames[i] = playerNames[i-1];
			}
			scores[insertionIndex] = game.finalScore;
			playerNames[insertionIndex] = enteredName;
				persistScores(1, 9);
				return true;
		}
		return false;
    }
	
    /**
     * Returns 1 and sets insertRank when some stored score is strictly below finalScore. A tie
     * does not count, and a final score of 0 always returns 0.
     */
    public final byte computeRank() {
		if (game.finalScore == 0)
			return 0;
		else {
			byte i;
			for (i = 0; i < 5; i++) {
				if (scores[i] < game.finalScore && game.finalScore !=0) {
					insertRank = i;
					return 1;
				}
			}
		}
		return 0;
    }
}
