/*
 * Runs a bee-smashing game and its menus, driven by tick(), which calls handleInput (which
 * dispatches on intf.state), and by paintScreen, which draws the MenuScreen view for that state
 * plus soft-key sprites. While intf.state is 9, moveBees advances a column of up to 50 bees kept
 * in parallel arrays, and updatePowerUp drops one power-up at a time. A bee that falls past y 260
 * becomes a walker in smashState/beeSlots; it walks to a free 30-pixel region of eight along the
 * bottom, where animateSmash steps through ten stages 500 ms apart. The player smashes bees inside
 * a zone of height rectHeight above y 240 by pressing the digit drawn by paintTargetDigit. Scores
 * go to and come from an HTTP server: openConnection issues requests, and onResponse stores each
 * reply. initGame must run before resetLevel, because it allocates every array that resetLevel
 * fills.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as both the screen and the ResponseListener that onGameEvent(0) hands to HttpConnector, so
 * connector callbacks reach this object's state directly.
 */
public class GameScreen extends BaseScreen implements ResponseListener {

	/* Game Related Variables */
	HttpConnector connector;
	AntSmashUpMIDlet midlet;
	/**
	 * Value of lastSmashCount recorded at the previous zone check in paintTargetDigit; -1 means
	 * none, and a new digit is requested only when the count moves away from this value.
	 */
	public int lastSmashIndex = -1;
	public boolean randomPending = false;
	/**
	 * Per bee, true while the bee is inside the smash zone, so paintTargetDigit counts each entry
	 * and exit once rather than every frame.
	 */
	boolean[] animationStatus = new boolean[50];
	/**
	 * Number of bees plus the power-up currently inside the smash zone, incremented on entry and
	 * decremented on exit by paintTargetDigit.
	 */
	public int lastSmashCount = 0;
	public boolean activity = false;
	/**
	 * One row per walker: [0] target region, [1] index of the bee it came from, [2] 1 once it has
	 * reached its region, [3] its own walker index.
	 */
	public int[][] beeSlots;
	/**
	 * One flag per bottom region; moveBees clears it when a walker claims the region, and
	 * applyPowerUp type 3 sets it again so another walker can land.
	 */
	public boolean[] regionFree;
	/**
	 * Per region, true while the walker is still falling; moveSmash uses the first false
	 * transition to start the walking animation exactly once.
	 */
	public boolean[] beeDropped;
	public int lastSelection = -1;
	public boolean bottomActive;
	public int tickCounter = 0;
	public int powerCounter = 0;
	/**
	 * Number of type 3 power-ups applied; the level accepts 8 + bonusBees walkers before bees stop
	 * converting and the level can end.
	 */
	public int bonusBees = 0;
	/**
	 * Counts type 3 spawns in updatePowerUp: 1, then 2, then held at 3, choosing which walker's
	 * region parity picks the power-up animation.
	 */
	public int powerCounterForActivatePastry = 0;
	public int spawnPeriod = 10;
	/**
	 * Per walker: [0] direction the bee had on landing, [1] an x offset taken from the walker
	 * actor, [2] a y offset (-4 or -5) used by moveSmash's fall limit.
	 */
	public int[][] beeOffsets;
	/**
	 * Per region and stage, the time in ms when that stage started, or -1 when idle; animateSmash
	 * advances a stage 500 ms after the previous timestamp.
	 */
	public long[][] regionTimes;
	/**
	 * Per region and stage, 1 while that stage is the current one; stage 9 becomes 2 once the
	 * walker settles at y 350, and checkLevelDone needs all eight regions at 2.
	 */
	public int[][] collisionStates;
	public boolean powerUpActive = false;

	/* Sprite Arrays */
	public Sprite[] beeSprites;
	public Sprite[] gridSprites;
	public Sprite[] powerUpSprites;

	/* Tile Maps */
	public TileMap beeMap;
	public TileMap gridMap;
	public TileMap powerUpMap;

	/* Animations */
	public Actor[] beeAnimPlayer;
	public Actor powerUpAnimPlayer;
	public Actor menuAnimPlayer;
	public Actor[] smashAnimPlayer;
	/**
	 * Height of the smash zone above y 240: 50 by default, 68 and 86 after one or two type 0
	 * power-ups, 32 after a type 1 at zero.
	 */
	public int rectHeight = 50;
	public Effect[] destructionAnimEffects;
	private MenuBar soundPlayer;
	public MenuScreen intf;
	public Random rand;
	public boolean gameSound = false;
	public boolean gameVibration = true;
	public boolean continueSoundState = false;
	public int frameCount = 0;
	public int menuLastSel = -1;
	/**
	 * One-shot flags that show info screen 17 once: [0] on the first painted frame, [1] when a
	 * special bee first nears the zone, [2..5] when each power-up type first reaches it;
	 * resetLevel sets all to 1.
	 */
	public byte[] timerFlags;
	/**
	 * Per bee: [0] x, [1] y, [2] 1 for a special bee, [3] move direction 0-7, [4] previous
	 * direction, [5] zone offset from setBeeDrop, [6] speed. y 500 marks a smashed bee, and 600
	 * marks a bee that has been parked or converted.
	 */
	public int[][] beeState;
	/**
	 * Per walker: [0] x, [1] y, [2] special flag copied from the bee, [3] animation direction (0
	 * left, 1 right, 3 standing or falling).
	 */
	public int[][] smashState;
	/**
	 * Per walker, true while moveSmash has it walking right toward its region and false while
	 * walking left; this chooses which side of the region centre it homes in from.
	 */
	public boolean[] caught;
	/**
	 * True while a bee may still be turned into a walker; moveBees clears it after conversion so a
	 * bee is never seated twice.
	 */
	public boolean[] beeCounterLiveFlag;
	/**
	 * Base timestamp for power-up timing: the next spawn waits until 10000 ms plus elapsedTime
	 * after it, and a type 2 effect lasts 18000 ms plus elapsedTime after it.
	 */
	public long powerUpTime = 0;
	/**
	 * Digit 0-9 the player must press; pickNewDigit always picks a value different from the
	 * previous one.
	 */
	public int targetDigit = 0;
	public int previousDigit;
	public int score = 0;
	/**
	 * Number of bees that reached the bottom and became walkers; it also serves as the next free
	 * row in smashState, beeSlots and beeOffsets.
	 */
	public int beeCounterLive = 0;
	public int totalNoOfBees;
	/**
	 * Set by moveBees once the last bee's y is above 0, telling spawnBees to recycle the column
	 * and not lay out a fresh one.
	 */
	public boolean beeCounterFlag = false;
	/**
	 * Vertical spacing factor for new bees: spawnBees places them normalCrawlSpeed * 20 pixels
	 * apart, so 80 pixels below score 250 and 60 from 250 upward.
	 */
	public int normalCrawlSpeed = 0;
	public int setupCount = 0;
	public int pauseTicks = 0;
	/**
	 * Bee rows in use; resetLevel sets it to 50, the full size of beeState, and moveBees treats
	 * row beeCount - 1 as the top of the column.
	 */
	public int beeCount = 0;
	/**
	 * Entries 1 and 2 are rewritten by setSoundLabel and setVibrationLabel so the pause menu shows
	 * the current toggle state.
	 */
	public String[] pauseMenuItems = new String[] { "RESUME GAME", "SOUND OFF",
			"VIBRATION ON", "QUIT TO MENU" };
	public String[] soundMenuItems = new String[] { "SOUND OFF", "VIBRATION ON" };
	private FontLoader fontCache;
	public boolean dirtyFlag = false;
	public String version = "";
	public ImageSet texts;
	int finalScore = 0;
	public boolean keyTwoHeld = false, keyFiveHeld = false, keyOneHeld = false,
			keySixHeld = false, keyEightHeld = false, nineHeld = false;
	String rankTexts = "";
	boolean rankRecieved = false;
	public int contentCodeRecieved;
	public int contentLength;
	public boolean contentValid;
	public byte[] contentAsBytes;
	/**
	 * Response text cut to the reported length; parseRanks splits it on '~' and handleInput reads
	 * it as a rank number through rankTexts.
	 */
	public String cotentString;
	private byte[] cotentCopy;
	String smashName = "";
	int uncheck1 = 0;
	int uncheck = 0;
	/**
	 * Five rows of the current rankings page, cleared by fetchScores and filled by parseRanks.
	 */
	public String[] rankList = new String[5];
	public String[] rankScores = new String[5];
	public String txt_box = "";
	public String shareText = "";
	public boolean firsttime = true;
	int currentAngle = 0;
	String obStr = "";
	int rankTotal;
	public String fbGameId;
	public String deviceId;
	int rankIndex = -1;
	String rankName = "";
	String rankScore = "";
	int leftSoftKey = -1;
	int rightSoftKey = -1;
	/**
	 * Extra milliseconds added to power-up deadlines; resuming play sets it to the time since
	 * powerUpTime.
	 */
	int elapsedTime;
	public boolean optionsPressed = false;
	public Graphics currentGraphics;
	public boolean wasSmallScreen = false;
	/**
	 * Number of on-screen bees that spawnBees carried over into the front rows when recycling the
	 * column.
	 */
	int beeCounterLiveForNumberBee = 0;
	int alivePrev = 0;
	public boolean firstChoice = false;
	public boolean secondChoice = false;
	/**
	 * Power-up type chosen by updatePowerUp for the next drop, 0 to 3.
	 */
	int pendingPowerup = -1;
	/**
	 * Power-up record: [0] type or -1, [1] x, [2] y, [3] phase (1 waiting, 0 falling, 2 applied),
	 * [4] 1 while the effect is active, [5] last applied type, where 1 forces the next drop to be
	 * type 0.
	 */
	int[] currPowerUp;
	/**
	 * Together with lastPowerUp2 this holds the last two types dropped; updatePowerUp redraws
	 * while both equal the new pick, so no type drops three times running.
	 */
	int lastPowerUp = -1;
	int lastPowerUp2 = -1;
	/**
	 * Drops since the last scheduleAnimation(true); paintPowerUp fires that call on even, nonzero
	 * counts.
	 */
	public int powerUpDisp = 0;
	public int resetCounter = -1;
	public int intialScore = -2;
	/**
	 * Scratch region index shared by moveBees' seat search and moveSmash's position test; its
	 * value means nothing between calls.
	 */
	public int currentRegion;
	public boolean levelDone = false;
	public boolean powerBar = true;

	public GameScreen(MIDlet mIDlet) {
		super(mIDlet);
		// Cast fails with ClassCastException unless the hosting MIDlet is an AntSmashUpMIDlet.
		midlet = (AntSmashUpMIDlet) mIDlet;
	}

	/* --------------- Communication Settings ----------------------------- */

	public void parseRanks() {
		// Expects "total~name~score~name~score~..."; a reply without '~' makes substring throw,
		// and a first field containing '-' leaves the rows as they are.
		String tempNew = this.cotentString;
		String tempStr;
		String obStr = tempNew.substring(0, tempNew.indexOf("~"));
		if (obStr.indexOf("-") == -1) {
			rankTotal = parseInt(obStr, 0);
			tempStr = tempNew.substring(tempNew.indexOf("~") + 1,
					tempNew.length());

			// On the last page only rankTotal % 5 rows are read. Example: total 7 on page 1 gives
			// countPerPage 2 and rec 1, so rows 0 and 1 are filled and rows 2-4 stay as
			// fetchScores blanked them.
			for (int i = 0; i < 5; i++) {
				int countPerPage = rankTotal % 5;
				int rec = rankTotal / 5;
				if (intf.page != rec || i <= (countPerPage - 1)) {
					rankList[i] = tempStr.substring(0, tempStr.indexOf("~"));
					tempStr = tempStr.substring(tempStr.indexOf("~") + 1,
							tempStr.length());
					rankScores[i] = tempStr.substring(0, tempStr.indexOf("~"));
					tempStr = tempStr.substring(tempStr.indexOf("~") + 1,
							tempStr.length());
				}
			}
		}
	}

	/**
	 * Stores the status and bytes, then decodes at most getResponseLength() bytes into
	 * cotentString so trailing buffer bytes are not shown.
	 */
	public void onResponse(int status, byte[] contentBytes) {
		this.contentCodeRecieved = status;
		this.contentAsBytes = contentBytes;
		this.contentValid = true;
		System.out.println("status=" + status + ",content=" + contentAsBytes);
		int length = getResponseLength();

		contentLength = length;

		cotentCopy = contentBytes;

		if (contentBytes != null) {
			int len = Math.min(contentLength, contentBytes.length);
			cotentString = new String(contentBytes, 0, len);
			System.out.println("cotentString=" + cotentString);
		}

		if (status > 0) {
			System.out.println("viewRank=" + rankRecieved + ",intf.SCREEN="
					+ intf.state + ",intf.record=" + intf.menuMode);
			// Only a reply that arrives while a submitted rank is awaited on the rankings screen
			// is kept as rankTexts, which handleInput later reads as the player's rank number.
			if (rankRecieved && intf.state == 13
					&& (intf.menuMode == 2 || intf.menuMode == 1)) {
				rankTexts = cotentString;
				System.out.println("RANKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK "
						+ rankTexts);
			}
			// In paged list mode (menuMode 1) each positive reply is a page of scores and is
			// parsed right away.
			if (status >= 0 && intf.menuMode == 1) {
				parseRanks();
			}
		}
	}

	public void openConnection(String url) {
		System.out.println("come into initialize Connection=");
		requestUrl(url, null);
	}

	/**
	 * Sends the device and game ids with the points through platformRequest, then posts the name
	 * and score; rankTexts and intf.lastIndex are cleared first so the coming reply replaces them.
	 * Any exception is swallowed.
	 */
	public void submitScore(String name, int points) {
		try {
			System.out.println("IMEI=" + deviceId + ",fbGameId=" + fbGameId
					+ ",score=" + points);
			platformRequest("http://games.studio.example/promo/getpromo/fbauth.php?id="
					+ deviceId + "&gameid=" + fbGameId + "&score=" + points);
			rankTexts = "";
			intf.lastIndex = -1;
			String url1 = "http://games.studio.example/highscores/updateScore.php?name="
					+ name + "&score=" + points;
			System.out.println("url=" + url1);
			openConnection(url1);
		} catch (Exception e) {
		}
	}

	/**
	 * lineCount is the row offset (page * 5); the five rows are blanked before the request so a
	 * short last page shows empty rows and not old ones.
	 */
	public void fetchScores(int lineCount) {
		try {
			intf.lastIndex = 0;

			for (int k = 0; k <= 4; k++) {
				rankList[k] = "";
				rankScores[k] = "";
			}
			String url = "http://games.studio.example/highscores/getScores.php?page="
					+ lineCount;
			openConnection(url);
		} catch (Exception e) {
		}
	}

	/**
	 * playSound and stopSound use slot 0 of this player, so this must run before either;
	 * onGameEvent(0) calls it during start-up.
	 */
	public void loadSounds() {
		soundPlayer = new MenuCommands(this, 10);
		soundPlayer.load(0, 14337, -1, 0);
		soundPlayer.load(1, 14336, -1, 0);
	}

	/**
	 * Plays sound if sound is on
	 */
	public void playSound(int sound) {
		// Stops slot 0 first so only one sound plays at a time, and stops it even when sound is
		// off.
		stopSound();

		if (gameSound) {
			soundPlayer.play(0, sound);
		}
	}

	public void stopSound() {
		soundPlayer.stop(0);
	}

	/**
	 * Falls back to a random id when readImei throws or returns an empty value: four random
	 * numbers are joined as text and the first ten characters are kept.
	 */
	public void loadDeviceId() {
		fbGameId = midlet.getAppProperty("fbGameId");
		System.out.println("fbGameId=" + fbGameId);
		try {
			deviceId = readImei();
		} catch (Exception e) {
		}
		if (deviceId == null || deviceId.equals("") || deviceId == ""
				|| deviceId == " ") {
			System.out.println(" random generated ");
			Random gen = new Random();
			String stext = "" + Math.abs(gen.nextInt() * 1000)
					+ Math.abs(gen.nextInt() * 1000)
					+ Math.abs(gen.nextInt() * 1000)
					+ Math.abs(gen.nextInt() * 10);
			deviceId = stext.substring(0, 10);

			System.out.println("IMEI=" + deviceId + ",fbGameId=" + fbGameId
					+ ",score=" + finalScore);
			System.out.println("IMEI=" + deviceId + ",fbGameId=" + fbGameId
					+ ",score=" + finalScore);
		}
	}

	/**
	 * Event 0 builds everything once: connector, resources, MenuScreen, sounds, soft keys. intf
	 * must exist before updateSoftKeys reads intf.state, and loadSounds must precede setEnabled.
	 * Event 1 moves a running game (state 9) to the pause menu (11), and event 2 only refreshes
	 * the soft keys.
	 */
	public void onGameEvent(int event) {
		if (event == 0) {
			version = midlet.getAppProperty("MIDlet-Version");
			connector = new HttpConnector(midlet, this);
			connector.init();
			connector.setMode(0);

			connector.connect();
			connector.start();
			loadDeviceId();
			texts = ResourceLoader.loadImageSet(7168);
			fontCache = FontLoader.create(1, 0);
			intf = new MenuScreen(this);
			intf.iconSprites = ResourceLoader.loadSprites(6145);
			swapeImage(6144);

			updateSprite(6144, true);
			if (intf.splashImage == null)
				intf.splashImage = ResourceLoader.getImage(1025);
			fogData(true);
			intf.spareSprites = ResourceLoader.loadSprites(2051);
			swapeImage(2048);
			loadSounds();
			soundPlayer.setEnabled(true);
			updateSoftKeys();
			intf.resetAnimation();

		} else if (event == 1) {
			stopSound();
			if (intf.state == 9)
				intf.state = 11;

			stopSound();
			updateSoftKeys();
		} else if (event == 2) {
			updateSoftKeys();
		}
		// Every event is still passed to the base class after local handling.
		super.onGameEvent(event);
	}

	/**
	 * Maps a layout code to indices into intf.spareSprites for the left and right soft keys, where
	 * -1 hides a key; codes not listed leave both keys as they were.
	 */
	void swapSoft(int key) {

		if (key == 13) {
			leftSoftKey = -1;
			rightSoftKey = -1;

		} else if (key == 0) {
			leftSoftKey = -1;
			rightSoftKey = 3;

		} else if (key == 1) {
			leftSoftKey = 0;
			rightSoftKey = -1;

		} else if (key == 2) {
			leftSoftKey = 0;
			rightSoftKey = 1;

		} else if (key == 3) {
			leftSoftKey = 0;
			rightSoftKey = 2;

		} else if (key == 4) {
			leftSoftKey = 0;
			rightSoftKey = -1;

		} else if (key == 7) {
			leftSoftKey = 0;
			rightSoftKey = 1;

		} else if (key == 5) {
			leftSoftKey = 0;
			rightSoftKey = 1;

		} else if (key == 6) {
			leftSoftKey = -1;
			rightSoftKey = 1;

		} else if (key == 8) {
			leftSoftKey = 0;
			rightSoftKey = 2;

		} else if (key == 9) {
			leftSoftKey = 0;
			rightSoftKey = 1;

		} else if (key == 10) {
			leftSoftKey = 0;
			rightSoftKey = 2;

		} else if (key == 11) {
			leftSoftKey = 0;
			rightSoftKey = -1;

		} else if (key == 12) {
			leftSoftKey = 0;
			rightSoftKey = 3;

		} else if (key == 14) {
			leftSoftKey = 0;
			rightSoftKey = 3;

		} else if (key == 15) {
			leftSoftKey = 0;
			rightSoftKey = -1;

		} else if (key == 16) {
			leftSoftKey = -1;
			rightSoftKey = 1;
		}
	}

	void restoreSoftKeyButtons() {
		leftSoftKey = -1;
		rightSoftKey = -1;
	}

	/**
	 * Clears both keys first so states without a case (0, 15 and any unknown state) show no soft
	 * keys; playing (state 9) uses layout 0, which leaves only the right key.
	 */
	public void updateSoftKeys() {
		restoreSoftKeyButtons();
		switch (intf.state) {
		case 1:
			swapSoft(3);
			break;
		case 2:
			swapSoft(4);
			break;
		case 3:
			swapSoft(4);
			break;
		case 4:
			swapSoft(3);
			break;
		case 5:
			swapSoft(16);
			break;
		case 6:
			swapSoft(9);
			break;
		case 7:
			swapSoft(9);
			break;
		case 8:
			swapSoft(16);
			break;
		case 9:
			swapSoft(0);
			break;
		case 10:
			swapSoft(3);
			break;
		case 11:
			swapSoft(4);
			break;
		case 12:
			swapSoft(3);
			break;
		case 13:
			swapSoft(9);
			break;
		case 14:
			swapSoft(3);
			break;
		case 16:
			swapSoft(16);
			break;
		case 17:
			swapSoft(4);
			break;
		case 18:
			swapSoft(3);
			break;
		case 19:
			swapSoft(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the pause menu and the options menu showing the same sound label.
	 */
	public void setSoundLabel(String label) {
		this.pauseMenuItems[1] = label;
		soundMenuItems[0] = label;
	}

	public void setVibrationLabel(String text) {
		this.pauseMenuItems[2] = text;
		soundMenuItems[1] = text;
	}

	/**
	 * Each case handles one screen of intf.state. Confirm actions in menus only record the choice
	 * and start menuAnimPlayer; the blocks after the switch act on it once that animation has run
	 * 700 ms.
	 */
	public void handleInput() {
		switch (intf.state) {
		// Sound prompt: key 1 turns sound on and key 6 turns it off; continueSoundState records
		// that a choice was made, which the block after the switch waits for.
		case 1: {
			if (intf.isKey1Pressed()) {
				setSoundLabel("SOUND ON");
				gameSound = true;
				continueSoundState = true;
				showSprite(1, 3072, 3);
			} else if (intf.isKey6Pressed()) {
				setSoundLabel("SOUND OFF");
				gameSound = false;
				continueSoundState = true;
				showSprite(1, 3072, 2);
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Intro: key 1 or 8 moves to the main menu and runs initGame, then drops the intro and
		// prompt sprites, which are no longer drawn.
		case 2: {
			if (intf.isKey1Pressed() || intf.isKey8Pressed()) {
				scheduleAnimation(false);
				intf.state = 3;
				stopSound();
				intf.selectedIndex = 0;
				initGame();
				updateSoftKeys();
				intf.introSprites = null;
				intf.promptSprites = null;
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Main menu with five entries; the loop only stores selectedIndex as menuLastSel when it
		// lies in 0..4.
		case 3: {
			if (intf.isKey1Pressed() || intf.isKey8Pressed()) {
				for (int i = 0; i < 5; i++) {
					if (i == intf.selectedIndex) {
						menuLastSel = intf.selectedIndex;
						menuAnimPlayer.setAnimation(1);
						break;
					}
				}
			}
			// Up and down wrap around: up from 0 goes to 4, and down from 4 goes to 0.
			if (intf.isKey16Pressed()) {
				intf.selectedIndex = intf.selectedIndex - 1;
				if (intf.selectedIndex == -1) {
					intf.selectedIndex = 4;
				}
			} else if (intf.isDownPressed()) {
				intf.selectedIndex = intf.selectedIndex + 1;
				if (intf.selectedIndex == 5) {
					intf.selectedIndex = 0;
				}
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Exit prompt: key 1 schedules DestroyApp on a fresh Timer 500 ms later, and key 6 returns
		// to the main menu.
		case 4: {
			if (intf.isKey1Pressed()) {
				try {
					Timer displayTimer = new Timer();
					displayTimer.schedule(new DestroyApp(this), 500L);
					intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
				} catch (Exception e) {
					System.out.println(" Exception at Destroy : " + e);
				}
			}
			if (intf.isKey6Pressed()) {
				intf.state = 3;
				updateSoftKeys();
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Help text: up and down scroll without bounds here; key 6 returns to the info menu (6).
		case 5: {
			if (intf.isKey16Pressed())
				intf.scrollOffset--;
			else if (intf.isDownPressed())
				intf.scrollOffset++;
			if (intf.isKey6Pressed()) {
				intf.state = 6;
				updateSoftKeys();
			}
			break;
		}
		// Info menu with three entries; optionsPressed stays true until the selection animation
		// finishes, which blocks key 6 from leaving mid-animation.
		case 6: {
			if (intf.isKey1Pressed() || intf.isKey8Pressed()) {
				for (int i = 0; i < 3; i++) {
					if (i == intf.selectedIndex) {
						menuLastSel = intf.selectedIndex;
						menuAnimPlayer.setAnimation(1);
						optionsPressed = true;
					}
				}
			}

			if (intf.isKey6Pressed() && optionsPressed == false) {
				intf.state = 3;
				initGame();
				updateSoftKeys();
				intf.selectedIndex = 0;
			}
			if (intf.isKey16Pressed()) {
				intf.selectedIndex = intf.selectedIndex - 1;
				if (intf.selectedIndex == -1) {
					intf.selectedIndex = 2;
				}
			} else if (intf.isDownPressed()) {
				intf.selectedIndex = intf.selectedIndex + 1;
				if (intf.selectedIndex == 3) {
					intf.selectedIndex = 0;
				}
			}

			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Options menu with two entries (sound, vibration), handled like the info menu.
		case 7: {
			if (intf.isKey1Pressed() || intf.isKey8Pressed()) {
				for (int i = 0; i < 2; i++) {
					if (i == intf.selectedIndex) {
						menuLastSel = intf.selectedIndex;
						menuAnimPlayer.setAnimation(1);
						optionsPressed = true;
					}
				}
			}
			if (intf.isKey6Pressed() && optionsPressed == false) {
				intf.state = 3;
				initGame();
				updateSoftKeys();
				intf.selectedIndex = 0;
			}
			if (intf.isKey16Pressed()) {
				intf.selectedIndex = intf.selectedIndex - 1;
				if (intf.selectedIndex == -1) {
					intf.selectedIndex = 1;
				}
			} else if (intf.isDownPressed()) {
				intf.selectedIndex = intf.selectedIndex + 1;
				if (intf.selectedIndex == 2) {
					intf.selectedIndex = 0;
				}
			}

			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// About screen: leaving resets the scroll and menuLastSel so the info menu does not replay
		// an old choice.
		case 8: {
			if (intf.isKey16Pressed())
				intf.scrollOffset--;
			else if (intf.isDownPressed())
				intf.scrollOffset++;
			if (intf.isKey6Pressed()) {
				intf.state = 6;
				intf.scrollOffset = 0;
				initGame();
				updateSoftKeys();
				menuLastSel = -1;
			}
			break;
		}
		// Playing: key 6 moves to the pause menu. Key17 to Key25 stand for digits 1 to 9 and Key29
		// for 0; only the key matching targetDigit calls smashBees, and other digits do nothing.
		case 9: {
			if (intf.isKey6Pressed()) {
				scheduleAnimation(false);
				intf.state = 11;
				stopSound();
				updateSoftKeys();
			}

			if (intf.isKey17Pressed() && targetDigit == 1
					|| intf.isKey18Pressed() && targetDigit == 2
					|| intf.isKey19Pressed() && targetDigit == 3
					|| intf.isKey20Pressed() && targetDigit == 4
					|| intf.isKey21Pressed() && targetDigit == 5
					|| intf.isKey22Pressed() && targetDigit == 6
					|| intf.isKey23Pressed() && targetDigit == 7
					|| intf.isKey24Pressed() && targetDigit == 8
					|| intf.isKey25Pressed() && targetDigit == 9
					|| intf.isKey29Pressed() && targetDigit == 0) {
				smashBees();
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Level over: key 6 records the score and goes to name entry if computeRank() is nonzero,
		// else back to the main menu; key 1 starts again through the loading screen (15).
		case 10: {
			if (intf.isKey6Pressed()) {
				stopSound();
				finalScore = score;
				if (intf.computeRank() != 0) {
					resetScoreState();
					intf.state = 14;
					intf.resetNameInput();
					intf.lastIndex = -1;
				} else {
					intf.state = 3;
					initGame();
				}
				updateSoftKeys();
			} else if (intf.isKey1Pressed()) {
				intf.state = 15;
				lineUpLoadingBees();
				updateSoftKeys();
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Pause menu with four entries; the block after the switch applies the choice.
		case 11: {
			if (intf.isKey1Pressed() || intf.isKey8Pressed()) {
				for (int i = 0; i < 4; i++) {
					if (i == intf.selectedIndex) {
						menuLastSel = intf.selectedIndex;
						menuAnimPlayer.setAnimation(1);
					}
				}
			}
			if (intf.isKey16Pressed()) {
				intf.selectedIndex = intf.selectedIndex - 1;
				if (intf.selectedIndex == -1) {
					intf.selectedIndex = 3;
				}
			} else if (intf.isDownPressed()) {
				intf.selectedIndex = intf.selectedIndex + 1;
				if (intf.selectedIndex == 4) {
					intf.selectedIndex = 0;
				}
			}

			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Quit confirm: key 1 sends the player to name entry or the menu by rank, like state 10,
		// but always reloads through initGame; key 6 returns to the pause menu.
		case 12: {
			if (intf.isKey1Pressed()) {
				finalScore = score;
				if (intf.computeRank() != 0) {
					resetScoreState();
					intf.state = 14;
					intf.resetNameInput();
					intf.lastIndex = -1;
				} else {
					intf.state = 3;
					intf.selectedIndex = 0;
				}
				initGame();
				updateSoftKeys();
			}
			if (intf.isKey6Pressed()) {
				intf.state = 11;
				updateSoftKeys();
				intf.selectedIndex = 0;
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Rankings: in list mode (1) up and down change page and fetch rows from page * 5, and
		// down stops once page * 5 reaches rankTotal - 5. Confirm toggles between list mode and
		// the player's own rank (mode 2).
		case 13: {
			if (!intf.isKey1Pressed() && !intf.isKey8Pressed()) {
				if (intf.menuMode == 1 && intf.isKey16Pressed()) {
					if (intf.page > 0) {
						intf.page--;
						contentCodeRecieved = 0;
						fetchScores(intf.page * 5);
					}
					updateSoftKeys();
				} else if (intf.menuMode == 1 && intf.isDownPressed()
						&& (intf.page * 5) < (rankTotal - 5)) {
					intf.page++;
					fetchScores(intf.page * 5);
					updateSoftKeys();
				}
			} else if (intf.menuMode == 1) {
				rankRecieved = false;
				intf.menuMode = 2;
				intf.showRank = false;
				intf.lastIndex = -1;
				contentCodeRecieved = 0;
			} else {
				rankRecieved = false;
				intf.menuMode = 1;
				if (rankTexts != "") {
					// Jumps to the page holding the player's rank. Example: rank 12 gives page 12
					// / 5 = 2; rank 10 gives 2, then the % 5 == 0 test moves it to page 1, which
					// holds ranks 6-10.
					intf.page = parseInt(rankTexts.trim(), 0) / 5;
					if (parseInt(rankTexts.trim(), 0) % 5 == 0)
						intf.page--;
				} else {
					intf.page = 0;
				}
				fetchScores(intf.page * 5);
				updateSoftKeys();
			}
			if (intf.isKey6Pressed()) {
				intf.state = 3;
				updateSoftKeys();
			}

			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		// Name entry: held-key flags are refreshed every frame for intf.handleNameInput, which
		// runs last in this case.
		case 14: {
			keyFiveHeld = isKeyHeld((byte) 5);
			keyTwoHeld = isKeyHeld((byte) 2);
			keyOneHeld = isKeyHeld((byte) 1);
			keySixHeld = isKeyHeld((byte) 6);
			keyEightHeld = isKeyHeld((byte) 8);
			nineHeld = intf.isNineHeld();
			if (intf.nameBuffer.toString().equals("------")
					|| intf.nameBuffer.toString().equals("      ")) {
				intf.isTyping = false;
			}
			// The name is the text before the first '-'; a buffer starting with '-' is rejected
			// and shows the length warning. Example: "BOB---" submits "BOB".
			if (intf.isKey1Pressed()) {
				String name = intf.nameBuffer.toString();
				boolean valid = true;
				char[] chars = name.toCharArray();
				int i;
				// the name ends at the first unfilled '-' slot
				for (i = 0; i < chars.length; i++) {
					if (chars[i] == '-' && i == 0) {
						valid = false;
						break;
					}
					if (chars[i] == '-') {
						break;
					}
					System.out.println("name=" + chars[i] + "i=" + i);
				}
				if (valid) {
					System.out.println("flag=" + valid);
					intf.enteredName = name.substring(0, i);
					rankRecieved = true;
					intf.menuMode = 2;
					submitScore(intf.enteredName, finalScore);
					// contentCodeRecieved is read as it stands right after submitScore returns; a
					// negative value keeps the player on the entry screen.
					if (contentCodeRecieved >= 0) {
						rankRecieved = true;
						intf.insertScore();
						intf.showRank = true;
						intf.menuMode = 2;
						intf.state = 13;
						intf.showMinLengthWarning = false;
						intf.drawPos = 110;
						finalScore = 0;
						intf.scrollOffset = 0;
						MenuScreen.statusText = "";
						intf.menuType = 0;
						intf.drawPos = 110;
						intf.repeatCount = 0;
						intf.charIndex = 0;
						menuLastSel = -1;
					} else {
						intf.state = 14;
						powerUpTime = System.currentTimeMillis();
						intf.lastIndex = -1;
						intf.selectedIndex = 0;
					}
				} else {
					intf.state = 14;
					intf.showMinLengthWarning = true;
					powerUpTime = System.currentTimeMillis();
					intf.lastIndex = -1;
					intf.selectedIndex = 0;
				}
				menuLastSel = -1;
				updateSoftKeys();
			} else if (intf.isKey6Pressed()) {
				intf.state = 3;
				initGame();
				intf.selectedIndex = 0;
				updateSoftKeys();
				intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			}
			intf.handleNameInput();
			break;
		}
		// Credits: scrolling works as on the about screen, and leaving goes back to the info menu.
		case 16: {
			if (intf.isKey16Pressed()) {
				intf.scrollOffset--;
			} else if (intf.isDownPressed()) {
				intf.scrollOffset++;
			}

			if (intf.isKey6Pressed()) {
				intf.state = 6;
				intf.scrollOffset = 0;
				initGame();
				updateSoftKeys();
				menuLastSel = -1;
			}

			break;
		}
		// Power-up info: key 1 returns to play, restarts the current power-up animation, sets
		// elapsedTime from powerUpTime, and clears powerUpActive so moveBees and updatePowerUp run
		// again.
		case 17: {
			if (intf.isKey1Pressed()) {
				intf.state = 9;
				if (currPowerUp[0] != -1)
					powerUpAnimPlayer.setAnimation(currPowerUp[0]);
				elapsedTime = (int) (System.currentTimeMillis() - powerUpTime);
				updateSoftKeys();
				if (gameSound) {
					playSound(1);
				}

				powerUpActive = false;
			}
			if (intf.isKey16Pressed()) {
				intf.scrollOffset = intf.scrollOffset - 1;
			} else if (intf.isDownPressed()) {
				intf.scrollOffset = intf.scrollOffset + 1;
			}

			break;
		}
		// Connector screen: key 1, up and down are forwarded to the connector; key 6 exits the
		// application when its status is "1", else returns to state 0.
		case 18: {
			if (intf.isKey1Pressed()) {
				connector.select();
			}
			if (intf.isKey6Pressed()) {
				if (connector.getStatus().equals("1")) {
					midlet.destroyApp(true);
				} else if (!connector.getStatus().equals("1")
						|| connector.finished) {
					intf.state = 0;
					updateSoftKeys();
				}
			}
			if (intf.isKey16Pressed()) {
				connector.moveUp();
			}
			if (intf.isDownPressed()) {
				connector.moveDown();
			}
			break;
		}
		// Full-game offer: key 1 opens the FullGame_URL application property through
		// platformRequest, ignoring failures; both keys lead to the exit prompt.
		case 19: {
			if (intf.isKey1Pressed()) {
				try {
					platformRequest(midlet.getAppProperty("FullGame_URL"));
				} catch (Exception e) {
				}
				intf.state = 4;
				updateSoftKeys();
			} else if (intf.isKey6Pressed()) {
				intf.state = 4;
				updateSoftKeys();
			}
			intf.requestRepaint(1 << 1 | 1 << 3 | 1 << 4);
			break;
		}
		default:
			break;
		}

		// Both halves of the test reduce to continueSoundState with timer 1 at 800 or more, so the
		// intro follows 800 ms after the sound choice whatever the choice was.
		if (intf.state == 1
				&& (!gameSound && continueSoundState && getTimer(1) >= 800
						|| gameSound && continueSoundState && getTimer(1) >= 800)) {
			intf.state = 2;
			updateSoftKeys();
			intf.resetAnimation();
			if (gameSound) {
				playSound(0);
			}
		}

		// Menu choices take effect once the selection animation has played
		if (intf.state == 3 && menuAnimPlayer.getAnimTime() >= 700) {
			if (menuLastSel == 0) {
				intf.cursorOffset = 0;
				intf.state = 15;
				lineUpLoadingBees();
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 1) {
				intf.state = 13;
				intf.menuMode = 2;
				intf.persistScores(0, 9);
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 2) {
				intf.state = 7;
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 3) {
				intf.state = 6;
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 4) {
				intf.state = 19;
				updateSoftKeys();
				intf.selectedIndex = 0;
			}
			intf.requestRepaint(4555);
			menuLastSel = -1;
		}

		// Info menu choices 0, 1 and 2 open help (5), about (8) and credits (16), each from the
		// top of its scroll; optionsPressed is released here.
		if (intf.state == 6 && menuAnimPlayer.getAnimTime() >= 700) {
			optionsPressed = false;
			if (menuLastSel == 0) {
				intf.state = 5;
				intf.scrollOffset = 0;
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 1) {
				intf.state = 8;
				intf.scrollOffset = 0;
				updateSoftKeys();
				intf.selectedIndex = 0;
			} else if (menuLastSel == 2) {
				intf.state = 16;
				intf.scrollOffset = 0;
				updateSoftKeys();
				intf.selectedIndex = 0;
			}

			intf.requestRepaint(4555);
			menuLastSel = -1;
		}

		// Options toggle sound or vibration in place and stay on this screen; turning vibration on
		// also calls intf.updateTimer.
		if (intf.state == 7 && menuAnimPlayer.getAnimTime() >= 700) {
			optionsPressed = false;
			if (menuLastSel == 0) {
				if (gameSound) {
					setSoundLabel("SOUND OFF");
					gameSound = false;
				} else if (!gameSound) {
					setSoundLabel("SOUND ON");
					gameSound = true;
				}
			} else if (menuLastSel == 1) {
				if (gameVibration) {
					gameVibration = false;
					setVibrationLabel("VIBRATION OFF");
				} else if (!gameVibration) {
					gameVibration = true;
					setVibrationLabel("VIBRATION ON");
					intf.updateTimer();
				}
			}

			intf.requestRepaint(4555);
			menuLastSel = -1;
		}

		// Pause menu choice 0 resumes: the cache is cleared and elapsedTime is recomputed so
		// power-up timing continues from powerUpTime. Choice 3 opens the quit confirm (12).
		if (intf.state == 11 && menuAnimPlayer.getAnimTime() >= 700) {
			if (menuLastSel == 0) {
				ResourceLoader.clearCache(null);
				elapsedTime = (int) (System.currentTimeMillis() - powerUpTime);
				intf.state = 9;
				if (gameSound) {
					playSound(1);
				}
				updateSoftKeys();
			} else if (menuLastSel == 1) {
				if (gameSound) {
					setSoundLabel("SOUND OFF");
					gameSound = false;
				} else if (!gameSound) {
					setSoundLabel("SOUND ON");
					gameSound = true;
				}
			} else if (menuLastSel == 2) {
				if (gameVibration) {
					gameVibration = false;
					setVibrationLabel("VIBRATION OFF");
				} else if (!gameVibration) {
					gameVibration = true;
					setVibrationLabel("VIBRATION ON");
					intf.updateTimer();
				}
			} else if (menuLastSel == 3) {
				intf.state = 12;
				updateSoftKeys();
				intf.selectedIndex = 0;
			}
			intf.requestRepaint(4555);
			menuLastSel = -1;
		}
	}

	/**
	 * Called every frame: reads input and, while playing, advances bees and
	 * power-ups.
	 */
	public void tick() {
		// Input is handled before movement, so a state change made this frame, such as pausing,
		// already stops the bees from moving.
		frameCount = getFrameCount();
		pollInput();

		this.handleInput();
		if (this.intf.state == 9) {
			moveBees();
			updatePowerUp();
		}
	}

	/**
	 * Lines four bees up at y 240 with x 0, -30, -60 and -90, so each starts 30 pixels behind the
	 * previous one.
	 */
	public void lineUpLoadingBees() {
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				beeState[0][0] = 0;
			} else {
				beeState[i][0] = beeState[i - 1][0] - 30;
			}

			beeState[i][1] = 240;
			beeAnimPlayer[i].setAnimation(1);
			beeAnimPlayer[i].setX(0);
			beeAnimPlayer[i].setY(0);
		}
	}

	public void paintScreen(Graphics g) {
		this.currentGraphics = g;

		// On a display taller than 360 pixels only a message is drawn, and a running game is moved
		// to the pause menu; wasSmallScreen records this so the intro sound can replay when the
		// display fits again.
		if (getDisplayHeight() > 360) {
			g.setColor(1);
			g.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());
			stopSound();
			intf.drawWrappedText(g, 26, 220, 6, (getDisplayWidth() / 2) - 50,
					160, 2);
			if (intf.state == 9) {
				intf.state = 11;
				stopSound();
				updateSoftKeys();
			}
			wasSmallScreen = true;
			return;
		}
		if (wasSmallScreen && intf.state == 2) {
			if (gameSound) {
				playSound(1);
			}
			wasSmallScreen = false;
		}

		switch (intf.state) {
		case 0:
			intf.drawSplash(g);
			break;
		case 1:
			intf.drawSoundPrompt(g);
			break;
		case 2:
			intf.drawIntro(g);
			break;
		case 3:
			intf.drawMainMenu(g);
			break;
		case 4:
			intf.drawPrompt(g);
			break;
		case 5:
			intf.drawHelp(g);
			break;
		case 6:
			intf.drawInfoMenu(g);
			break;
		case 7:
			intf.drawOptions(g);
			break;
		case 8:
			intf.drawAbout(g);
			break;
		case 9:
			intf.drawGame(g);
			break;
		case 10:
			intf.drawRevengePrompt(g);
			break;
		case 11:
			intf.drawPauseMenu(g);
			break;
		case 12:
			intf.drawPrompt(g);
			break;
		case 13:
			intf.drawRankings(g);
			break;
		case 14:
			intf.drawNameInput(g);
			break;
		case 15:
			intf.drawLoading(g);
			break;
		case 16:
			intf.drawCredits(g);
			break;
		case 17:
			intf.drawPowerUpInfo(g);
			break;
		case 19:
			intf.drawFullGame(g);
			break;
		default:
			break;
		}

		// The connector screen draws itself and has no soft keys.
		if (intf.state == 18) {
			connector.paint(g);
			return;
		}
		if (leftSoftKey != -1) {
			intf.spareSprites[leftSoftKey].draw(g, 2, 286, 0);
		}

		// The right soft key is drawn at x 204 in every state except loading (15); in play it is
		// drawn and painting ends.
		if (rightSoftKey != -1) {
			if (intf.state == 9) {
				intf.spareSprites[rightSoftKey].draw(g, 204, 286, 0);
				return;
			}
			if (intf.state != 15)
				intf.spareSprites[rightSoftKey].draw(g, 204, 286, 0);
		}
	}

	/**
	 * Clears the name-entry and rank fields before entering state 14 so a previous entry does not
	 * show through.
	 */
	public void resetScoreState() {
		intf.highlightIndex = -1;
		intf.enteredName = "";
		intf.itemCount = 0;
		intf.repeatCount = 0;
		intf.charIndex = 0;
		intf.menuType = 0;
		intf.menuIndex = 0;
		MenuScreen.statusText = "";
		intf.drawPos = 110;
		intf.rankIndex = -1;
		intf.tickCount = 0;
	}

	/**
	 * initGame runs first so the shared sprites exist before the prompt sprites are loaded and
	 * frame 1 is shown.
	 */
	public void loadSoundPrompt() {
		initGame();
		intf.promptSprites = ResourceLoader.loadSprites(3073);
		swapeImage(3072);
		showSprite(1, 3072, 1);
	}

	/**
	 * Returns a value in [a, b]: the remainder lies between -(n-1) and n-1 for n = b - a + 1, and
	 * abs folds it into 0..n-1. Example: randomRange(20, 220) uses n = 201 and gives 20..220.
	 */
	public int randomRange(int a, int b) {
		return Math.abs(rand.nextInt() % (b + 1 - a)) + a;
	}

	/**
	 * Sizes: 50 bees, 11 walker rows, 8 regions with 10 stages each, 6 power-up fields and 6
	 * one-shot flags. The arrays are new on every call, so resetLevel must fill them before play.
	 */
	public void allocateArrays() {
		beeState = new int[50][7];
		smashState = new int[11][4];
		beeCounterLiveFlag = new boolean[50];
		destructionAnimEffects = new Effect[50];
		beeSlots = new int[11][4];
		regionFree = new boolean[8];
		beeDropped = new boolean[11];
		caught = new boolean[11];
		currPowerUp = new int[6];
		beeOffsets = new int[11][3];
		regionTimes = new long[8][10];
		collisionStates = new int[8][10];
		timerFlags = new byte[6];
	}

	/**
	 * Tile maps, sprites and actor arrays load only on the first call, because of the null checks,
	 * while game arrays are rebuilt every time; intf.initSprites runs last, once both exist.
	 */
	public void initGame() {

		rand = new Random();

		if (gridSprites == null) {
			gridSprites = ResourceLoader.loadSprites(10241);
			gridMap = ResourceLoader.loadTileMap(10240);
			gridMap.setSprites(gridSprites);

			menuAnimPlayer = new Actor(gridMap);
			menuAnimPlayer.setAnimation(1);
		}

		allocateArrays();

		if (beeSprites == null) {
			beeSprites = ResourceLoader.loadSprites(8193);
			beeMap = ResourceLoader.loadTileMap(8192);
			beeMap.setSprites(beeSprites);

			beeAnimPlayer = new Actor[50];
			smashAnimPlayer = new Actor[11];
			powerUpSprites = ResourceLoader.loadSprites(5121);
			powerUpMap = ResourceLoader.loadTileMap(5120);
			powerUpMap.setSprites(powerUpSprites);
			powerUpAnimPlayer = new Actor(powerUpMap);
		}

		intf.initSprites();
	}

	/**
	 * Puts the level back to its start: zone height 50, no power-up effect, bees 10 s from the
	 * first power-up drop, all regions free, score 0. It needs the arrays from initGame.
	 */
	public void resetLevel() {
		powerBar = true;

		intf.revengeImage = null;
		powerCounter = 0;
		powerCounterForActivatePastry = 0;
		bonusBees = 0;

		if (powerCounter == 0) {
			rectHeight = 50;
		}

		this.powerUpActive = false;
		normalCrawlSpeed = 4;
		pendingPowerup = -1;

		setupCount = 1;
		powerUpTime = -1;
		spawnPeriod = 10;

		lastPowerUp = -1;
		lastPowerUp2 = -1;

		powerUpTime = System.currentTimeMillis();

		alivePrev = 0;

		beeCount = 50;

		// Phase 1 (waiting) with no type and no pending follow-up, so updatePowerUp waits the full
		// 10 s from the powerUpTime set above.
		currPowerUp[0] = -1;
		currPowerUp[1] = -1;
		currPowerUp[2] = -1;
		currPowerUp[3] = 1;
		currPowerUp[4] = 0;
		currPowerUp[5] = -1;

		System.out.println("powerUpAnimPlayer.getX()="
				+ powerUpAnimPlayer.getX() + ",powerUpAnimPlayer.getY()="
				+ powerUpAnimPlayer.getY());
		powerUpAnimPlayer.setX(0);
		powerUpAnimPlayer.setY(0);

		for (int i = 0; i < 6; i++) {
			timerFlags[i] = 1;
		}
		// Walker rows start empty: smashState and beeOffsets at -1, beeSlots at -1 except the
		// arrival flag at 0, and every region marked as falling.
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 4; j++) {
				smashState[i][j] = -1;
				if (j < 3) {
					beeOffsets[i][j] = -1;
				}
				if (j < 4) {
					if (j == 2) {
						beeSlots[i][j] = 0;
					} else {
						beeSlots[i][j] = -1;
					}
				}
			}
			beeDropped[i] = true;
		}
		// Each bee starts moving down (directions 3), with no zone offset (-1) and speed 2; x and
		// y are set by spawnBees below.
		for (int i = 0; i < beeCount; i++) {
			for (int j = 0; j < 7; j++) {

				if (j == 3 || j == 4) {
					beeState[i][j] = 3;
				} else if (j == 5) {
					beeState[i][j] = -1;
				} else if (j == 6) {
					beeState[i][j] = 2;
				} else if (j == 2) {
					beeState[i][j] = 0;
				}

				beeAnimPlayer[i].setX(0);
				beeAnimPlayer[i].setY(0);
			}
			animationStatus[i] = false;
		}
		for (int i = 0; i < 8; i++) {
			regionFree[i] = true;
			for (int j = 0; j < 10; j++) {
				regionTimes[i][j] = -1;
				collisionStates[i][j] = 0;
			}
		}

		bottomActive = false;

		totalNoOfBees = 11;
		beeCounterLive = 0;
		score = 0;

		beeCounterFlag = false;

		lastSmashIndex = -1;
		randomPending = false;
		resetBeeFlags();
		beeCounterLiveForNumberBee = 0;
		lastSmashCount = 0;
		lastSmashIndex = -1;
		spawnBees();
	}

	/**
	 * Below score 250 bees are spaced 80 pixels apart, and from 250 on 60 pixels, because the
	 * spacing is normalCrawlSpeed * 20.
	 */
	public void spawnBees() {

		if (score >= 250) {
			normalCrawlSpeed = 3;
		} else {
			normalCrawlSpeed = 4;
		}

		// Fresh column: bee 0 at y 0 and each next bee one spacing higher. Example at spacing 80:
		// 0, -80, -160, down to -3920 for bee 49. Bees 10 and 20 become special bees with speed 3
		// and animation 38.
		if (!beeCounterFlag) {
			for (int i = 0; i < beeCount; i++) {

				if (i == 0) {
					beeState[i][1] = 0;
				} else {
					beeState[i][1] = beeState[i - 1][1] - ((normalCrawlSpeed)
							* 20);
				}

				beeState[i][0] = randomRange(20, 220);
				if (i != 10 && i != 20) {
					beeState[i][2] = 0;
					beeAnimPlayer[i].setAnimation(3);
				} else {
					beeState[i][2] = 1;
					beeState[i][6] = (3);
					beeAnimPlayer[i].setAnimation(38);
				}
			}
			return;
		}

		// Keep the bees still on screen at the front of the arrays and refill
		// the rest with new bees above them
		Vector beeCounterState = new Vector();
		Vector beeCounterRandomXPos = new Vector();
		Vector tempBeeAtBottom = new Vector();
		Vector collision = new Vector();
		Vector tempBeeShootStatus = new Vector();
		Vector beeCounterAnims = new Vector();
		Vector animPointsX = new Vector();

		beeCounterFlag = false;
		beeCounterLiveForNumberBee = 0;
		for (int i = 0; i < beeCount; i++) {
			if (beeState[i][1] > 0 && beeState[i][1] != 500
					&& beeState[i][1] < 260) {
				beeCounterLiveForNumberBee++;

				beeCounterState.addElement(String.valueOf(beeState[i][1]));
				beeCounterRandomXPos.addElement(String.valueOf(beeState[i][0]));
				tempBeeAtBottom.addElement(String.valueOf(animationStatus[i]));

				collision.addElement(String.valueOf(beeState[i][3]));
				beeCounterAnims.addElement(String.valueOf(beeAnimPlayer[i].getX()));
				animPointsX.addElement(String.valueOf(beeAnimPlayer[i].getY()));
				if (beeState[i][2] == 1)
					tempBeeShootStatus.addElement("1");
				else
					tempBeeShootStatus.addElement("0");
			}
			beeCounterLiveFlag[i] = true;
			beeState[i][0] = 0;
			beeState[i][1] = 600;
			beeState[i][3] = 3;
			animationStatus[i] = false;
		}
		resetBeeFlags();
		int bottomStatusCounter = 0;
		alivePrev = beeCounterLiveForNumberBee;
		for (int i = 0; i < beeCounterLiveForNumberBee; i++) {
			beeState[i][1] = Integer.parseInt(beeCounterState.elementAt(i)
					.toString());
			beeState[i][0] = Integer.parseInt(beeCounterRandomXPos
					.elementAt(i).toString());
			beeState[i][3] = Integer.parseInt(collision.elementAt(i)
					.toString());

			animationStatus[i] = tempBeeAtBottom.elementAt(i).equals("true");
			beeAnimPlayer[i].setAnimation(beeState[i][3]);
			beeAnimPlayer[i].setX(Integer.parseInt(beeCounterAnims.elementAt(i)
					.toString()));
			beeAnimPlayer[i].setY(Integer.parseInt(animPointsX.elementAt(i)
					.toString()));
			if (Integer.parseInt(tempBeeShootStatus.elementAt(i).toString()) == 1) {
				beeState[i][2] = 1;
			} else {
				beeState[i][2] = 0;
			}
		}
		// New bees stack one spacing above the previous row. Example: with three kept bees and row
		// 2 at y 120, spacing 80 puts row 3 at 40 and row 4 at -40.
		for (int i = beeCounterLiveForNumberBee; i < beeCount; i++) {
			if (i == 0) {
				beeState[i][1] = beeState[beeCount - 1][1];
			} else {
				beeState[i][1] = beeState[i - 1][1] - ((normalCrawlSpeed) * 20);
			}

			beeState[i][0] = randomRange(20, 220);
			beeState[i][3] = 3;

			if (i != 10 && i != 20) {
				beeState[i][2] = 0;
				beeAnimPlayer[i].setAnimation(3);
			} else {
				beeState[i][2] = 1;
				beeState[i][6] = (3);
				beeAnimPlayer[i].setAnimation(38);
			}
			beeAnimPlayer[i].setX(0);
			beeAnimPlayer[i].setY(0);
		}

		// beeCounterFlag was cleared above, so this applies the current speed table even while a
		// type 2 effect is active.
		updateBeeSpeeds(beeCounterFlag);
	}

	/**
	 * Picks a bee's next direction from its current one (moveType), a height band i from updateBee
	 * and bee j's x, choosing one of two options at random. firstChoice or secondChoice records
	 * which option won so updateBee can pick the matching animation set.
	 */
	public int chooseBeeMove(int moveType, int i, int j) {
		int moveStatus = 3;

		int moveStatus1 = 0;
		firstChoice = false;
		secondChoice = false;
		if (moveType == 2) {
			moveStatus1 = randomRange(0, 1);
			if (moveStatus1 == 1) {
				moveStatus = 4;
			} else if (moveStatus1 == 0) {
				moveStatus = 6;
			}
		} else if (moveType == 3) {
			// A bee moving down turns down-right when x <= 40 and down-left when x >= 190, keeping
			// it off the side walls.
			moveStatus1 = randomRange(0, 1);
			if (beeState[j][0] <= 40) {
				moveStatus = 7;
				moveStatus1 = 1;
			} else if (beeState[j][0] >= 190) {
				moveStatus = 5;
				moveStatus1 = 0;
			} else {
				if (moveStatus1 == 0) {
					moveStatus = 5;
				} else if (moveStatus1 == 1) {
					moveStatus = 7;
				}
			}
		} else if (moveType == 0) {
			moveStatus1 = randomRange(0, 1);
			if (i == 2) {

				moveStatus = 5;
				moveStatus1 = 1;
			} else {
				if (moveStatus1 == 0) {
					moveStatus = 4;
				} else if (moveStatus1 == 1) {
					moveStatus = 5;
				}
			}
		} else if (moveType == 1) {
			moveStatus1 = randomRange(0, 1);
			if (i == 2) {
				moveStatus = 7;
				moveStatus1 = 0;
			} else {
				if (moveStatus1 == 1) {
					moveStatus = 6;
				} else if (moveStatus1 == 0) {
					moveStatus = 7;
				}
			}

		} else if (moveType == 4) {
			moveStatus1 = randomRange(0, 1);
			if (moveStatus1 == 0) {
				moveStatus = 2;
			} else if (moveStatus1 == 1) {
				moveStatus = 0;
			}
		} else if (moveType == 5) {
			moveStatus1 = randomRange(0, 1);
			if (moveStatus1 == 0) {
				moveStatus = 0;
			} else if (moveStatus1 == 1) {
				moveStatus = 3;
			}
		} else if (moveType == 6) {
			moveStatus1 = randomRange(0, 1);
			if (moveStatus1 == 0) {
				moveStatus = 1;
			} else if (moveStatus1 == 1) {
				moveStatus = 2;
			}
		} else if (moveType == 7) {
			moveStatus1 = randomRange(0, 1);
			if (moveStatus1 == 1) {
				moveStatus = 1;
			} else if (moveStatus1 == 0) {
				moveStatus = 3;
			}
		}
		// An unlisted moveType leaves moveStatus1 at 0, so the bee keeps moving down with
		// firstChoice set.
		if (moveStatus1 == 0) {
			firstChoice = true;
			secondChoice = false;
		} else {
			firstChoice = false;
			secondChoice = true;
		}

		return moveStatus;
	}

	/**
	 * Only bees between the top of the column and y 260 are steered. Bands: y 1-63 uses band 1,
	 * 64-159 band 0, 160-255 band 2, and at or above 256 the bee goes straight down.
	 */
	public void updateBee(int beeCounter) {
		int beeStatus = beeState[beeCounter][3];
		int moveStatus = 3;
		if (beeState[beeCounter][1] >= beeState[beeCount - 1][1]
				&& beeState[beeCounter][1] < 260) {
			if (beeState[beeCounter][1] <= 0) {
				moveStatus = 3;
			} else if (beeState[beeCounter][1] > 0
					&& beeState[beeCounter][1] < 64) {
				moveStatus = chooseBeeMove(beeStatus, 1, beeCounter);
			} else if (beeState[beeCounter][1] >= 64
					&& beeState[beeCounter][1] < 96) {
				moveStatus = chooseBeeMove(beeStatus, 0, beeCounter);
			} else if ((beeState[beeCounter][1] >= 96 && beeState[beeCounter][1] < 128)
					|| (beeState[beeCounter][1] >= 128 && beeState[beeCounter][1] < 160)) {
				moveStatus = chooseBeeMove(beeStatus, 0, beeCounter);
			} else if ((beeState[beeCounter][1] >= 160 && beeState[beeCounter][1] < 192)
					|| (beeState[beeCounter][1] >= 192 && beeState[beeCounter][1] < 256)) {
				moveStatus = chooseBeeMove(beeStatus, 2, beeCounter);
			} else if (beeState[beeCounter][1] >= 256
					&& beeState[beeCounter][1] <= 320) {
				moveStatus = 3;
			}
			beeState[beeCounter][3] = moveStatus;

			// Turn animations are 9 + direction for the first choice and 18 + direction for the
			// second. Example: a bee at y 100 moving down with x 120 that draws 0 turns down-left
			// (5) and plays animation 14.
			if (firstChoice) {
				if (beeState[beeCounter][1] >= 256
						&& beeState[beeCounter][1] <= 320
						&& beeState[beeCounter][3] == 3) {
					setBeeAnim(beeCounter, 3);
					return;
				}
				setBeeAnim(beeCounter, 9 + beeState[beeCounter][3]);
				return;
			}
			if (secondChoice) {
				if (beeState[beeCounter][1] >= 256
						&& beeState[beeCounter][1] <= 320
						&& beeState[beeCounter][3] == 3) {
					setBeeAnim(beeCounter, 3);
					return;
				}
				setBeeAnim(beeCounter, 18 + beeState[beeCounter][3]);
			}
		}
	}

	/**
	 * Resets the bee to moving down and plays a turn animation chosen by the direction that hit
	 * the edge, for example 29 after moving right; unmatched directions fall back to animation 3.
	 */
	public void bounceBee(int beeCounter, int beeMoveStatus) {
		beeState[beeCounter][3] = 3;
		int beeAnimStatus = 3;
		if (beeMoveStatus == 3) {
			if (beeState[beeCounter][0] <= (20 + 5)) {
				beeAnimStatus = 3;
			}
			if (beeState[beeCounter][0] >= (220 - 5)) {
				beeAnimStatus = 3;
			}
		}
		if (beeMoveStatus == 2) {
			beeAnimStatus = 34;
		} else if (beeMoveStatus == 4) {
			beeAnimStatus = 32;
		} else if (beeMoveStatus == 6) {
			beeAnimStatus = 31;
		} else if (beeMoveStatus == 0) {
			beeAnimStatus = 30;
		} else if (beeMoveStatus == 1) {
			beeAnimStatus = 29;
		} else if (beeMoveStatus == 5) {
			beeAnimStatus = 21;
		} else if (beeMoveStatus == 7) {
			beeAnimStatus = 12;
		}

		setBeeAnim(beeCounter, beeAnimStatus);
	}

	/**
	 * Runs only while no info screen is up. Phase 1 waits for the deadline and then drops a new
	 * power-up; phase 0 moves it down by bee 0's speed and returns to phase 1 after y 320.
	 */
	public void updatePowerUp() {

		if (!powerUpActive) {

			if (currPowerUp[3] == 1) {

				if (System.currentTimeMillis() >= powerUpTime + 10000L
						+ elapsedTime) {
					powerUpDisp++;

					// Choice: type 0 right after a type 1; only types 0-1 while bee 0 still has
					// its starting speed 2; types 0-3 when more than 3 walkers exist and fewer
					// than 2 bonuses were taken; otherwise types 0-2.
					do {
						if (currPowerUp[5] == 1) {
							pendingPowerup = 0;
							currPowerUp[5] = 0;
							break;
						}
						if (beeState[0][6] == 2) {
							pendingPowerup = randomRange(0, 1);
						} else if (beeCounterLive > 3 && bonusBees < 2) {
							pendingPowerup = randomRange(0, 3);
						} else {
							pendingPowerup = randomRange(0, 2);
						}
					} while (lastPowerUp == pendingPowerup
							&& lastPowerUp2 == pendingPowerup);
					lastPowerUp2 = lastPowerUp;
					lastPowerUp = pendingPowerup;
					currPowerUp[3] = 0;
					if (pendingPowerup != -1) {
						powerUpAnimPlayer.setX(0);
						powerUpAnimPlayer.setY(0);
						switch (pendingPowerup) {

						case 0:
							currPowerUp[0] = 0;
							powerUpAnimPlayer.setAnimation(0);
							currPowerUp[1] = randomRange(40, 200);
							break;
						case 1:
							currPowerUp[0] = 1;
							powerUpAnimPlayer.setAnimation(1);
							currPowerUp[1] = randomRange(40, 200);
							break;
						case 2:
							currPowerUp[0] = 2;
							elapsedTime = 0;
							powerUpAnimPlayer.setAnimation(2);
							currPowerUp[1] = 120;
							break;

						// Type 3 animation depends on whether the region of walker 0 (first drop)
						// or walker 1 (second drop) is even; once the counter reaches 3, neither
						// animation nor x is changed.
						case 3:
							if (powerCounterForActivatePastry >= 0
									&& powerCounterForActivatePastry < 2)
								powerCounterForActivatePastry++;
							else
								powerCounterForActivatePastry = 3;

							currPowerUp[0] = 3;

							if (powerCounterForActivatePastry == 1) {
								if (beeSlots[0][0] % 2 == 0) {
									powerUpAnimPlayer.setAnimation(3);
								} else {
									powerUpAnimPlayer.setAnimation(7);
								}
								currPowerUp[1] = 120;

							} else if (powerCounterForActivatePastry == 2) {
								if (beeSlots[1][0] % 2 == 0) {
									powerUpAnimPlayer.setAnimation(3);
								} else {
									powerUpAnimPlayer.setAnimation(7);
								}
								currPowerUp[1] = 120;
							}
							break;
						default:
							break;
						}
						// Drops start at y -10 so the power-up enters from just above the screen.
						currPowerUp[2] = -10;
					}
				}
			} else if (currPowerUp[3] == 0) {

				if (currPowerUp[2] <= 320) {
					currPowerUp[2] += beeState[0][6];
				} else if (currPowerUp[2] > 320) {
					currPowerUp[3] = 1;
					powerUpTime = System.currentTimeMillis();
					powerBar = true;
				}
			}
		}
	}

	/**
	 * Speed rises with score plus walkers: 20-50 gives 3, 51-100 gives 4, 101-200 gives 5, above
	 * 200 gives 6, and below 20 nothing changes; special bees get one more. Example: score 45 with
	 * 6 walkers is 51, so speed 4 and 5. While a type 2 effect is active the table is skipped
	 * unless temp is true.
	 */
	public void updateBeeSpeeds(boolean temp) {
		int currSpeed = 0;
		if (currPowerUp[0] == 2 && currPowerUp[4] == 1 && !temp) {
			return;
		}
		if (score + beeCounterLive >= 20 && score + beeCounterLive <= 50
				&& (currPowerUp[0] != 2 || temp)) {
			currSpeed = 3;
		} else if (score + beeCounterLive > 50 && score + beeCounterLive <= 100
				&& (currPowerUp[0] != 2 || temp)) {
			currSpeed = 4;

		} else if (score + beeCounterLive > 100 && score + beeCounterLive <= 200
				&& (currPowerUp[0] != 2 || temp)) {
			currSpeed = 5;

		} else if (score + beeCounterLive > 200
				&& (currPowerUp[0] != 2 || temp)) {
			currSpeed = 6;

		}

		if (currSpeed != 0) {
			for (int i = 0; i < 50; i++) {
				if (beeState[i][2] == 1) {
					beeState[i][6] = currSpeed + 1;
				} else {
					beeState[i][6] = currSpeed;
				}
			}
		}
	}

	/**
	 * Nothing moves while powerUpActive holds, which is the case while an info screen (state 17)
	 * is up.
	 */
	public void moveBees() {
		if (powerUpActive == false) {
			updateBeeSpeeds(false);
			for (int i = 0; i < beeCount; i++) {
				if (beeState[i][1] >= beeState[beeCount - 1][1]
						&& beeState[i][1] < 260) {
					// Frame index 8 or 43 is treated as a smashed bee that must not move. After
					// 160 ms on a moving frame the bee picks a new direction; after 360 ms on a
					// turn frame it returns to its plain direction animation; otherwise it moves
					// by its speed.
					if (beeAnimPlayer[i].getAnimTime() >= 160
							&& (beeAnimPlayer[i].getCurrentFrameIndex() < 9 || (beeAnimPlayer[i]
									.getCurrentFrameIndex() >= 35 && beeAnimPlayer[i]
									.getCurrentFrameIndex() < 43))) {
						beeState[i][4] = beeState[i][3];
						updateBee(i);
						setBeeDrop(i);
					} else if (beeAnimPlayer[i].getAnimTime() >= 360
							&& beeAnimPlayer[i].getCurrentFrameIndex() >= 9
							&& (beeAnimPlayer[i].getCurrentFrameIndex() < 35 || beeAnimPlayer[i]
									.getCurrentFrameIndex() >= 43)) {
						setBeeAnim(i, beeState[i][3]);
					} else if (beeAnimPlayer[i].getCurrentFrameIndex() != 8
							&& beeAnimPlayer[i].getCurrentFrameIndex() != 43) {
						// Directions: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 down-left, 6
						// up-right, 7 down-right. Crossing x 20 or 220, or y 35 (25 on diagonals),
						// bounces the bee back to moving down.
						if (beeState[i][3] == 0) {
							beeState[i][0] -= beeState[i][6];
							if (beeState[i][0] < (20)) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 1) {
							beeState[i][0] += beeState[i][6];
							if (beeState[i][0] > 220) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 2) {
							beeState[i][1] -= beeState[i][6];
							if (beeState[i][1] < 35) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 3) {
							beeState[i][1] += beeState[i][6];
						} else if (beeState[i][3] == 4) {
							beeState[i][0] -= beeState[i][6];
							beeState[i][1] -= beeState[i][6];
							if (beeState[i][0] < (20) || beeState[i][1] < 25) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 5) {
							beeState[i][0] -= beeState[i][6];
							beeState[i][1] += beeState[i][6];
							if (beeState[i][0] < (20)) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 6) {
							beeState[i][0] += beeState[i][6];
							beeState[i][1] -= beeState[i][6];
							if (beeState[i][0] > 220 || beeState[i][1] < 25) {
								bounceBee(i, beeState[i][3]);
							}
						} else if (beeState[i][3] == 7) {
							beeState[i][0] += beeState[i][6];
							beeState[i][1] += beeState[i][6];
							if (beeState[i][0] >= (220)) {
								bounceBee(i, beeState[i][3]);
							}
						}
					}
				} else if (beeState[i][1] >= 260
						&& beeState[i][1] != 500
						&& beeState[i][1] != 600) {
					if (beeCounterLive < 8 + bonusBees) {
						if (beeCounterLiveFlag[i]) {
							beeState[i][1]++;

							smashState[beeCounterLive][1] = beeState[i][1];
							smashState[beeCounterLive][0] = beeState[i][0];
							beeState[i][1] = 600;
							smashState[beeCounterLive][3] = beeState[i][3];
							smashState[beeCounterLive][3] = 3;
							smashAnimPlayer[beeCounterLive].setX(beeAnimPlayer[i]
									.getX());
							smashAnimPlayer[beeCounterLive].setY(beeAnimPlayer[i]
									.getY());
							smashState[beeCounterLive][2] = beeState[i][2];

							setSmashAnim(beeCounterLive, smashState[beeCounterLive][3]);

							switch (beeState[i][3]) {
							case 3:
								beeOffsets[beeCounterLive][0] = beeState[i][3];
								beeOffsets[beeCounterLive][1] = smashAnimPlayer[beeCounterLive]
										.getX();
								beeOffsets[beeCounterLive][2] = -4;
								break;
							case 5:
								beeOffsets[beeCounterLive][0] = beeState[i][3];
								beeOffsets[beeCounterLive][1] = smashAnimPlayer[beeCounterLive]
										.getX();
								beeOffsets[beeCounterLive][2] = -5;
								break;
							case 7:
								beeOffsets[beeCounterLive][0] = beeState[i][3];
								beeOffsets[beeCounterLive][1] = smashAnimPlayer[beeCounterLive]
										.getX();
								beeOffsets[beeCounterLive][2] = -5;
								break;
							default:
								break;
							}
							// The seat search starts at the region under the bee; from regions 0-3
							// it scans left first, else right first, and on running off an end
							// restarts from the bee's region in the other direction. Example: x 50
							// gives region 1; with 1 and 0 taken it wraps and seats the walker in
							// 2.
							currentRegion = regionForX(beeState[i][0]);
							boolean timeTaken = false;
							int positionIndicator = 1;
							// search for a free region, first towards the
							// nearer side, then back from the start
							boolean colFound;
							if (currentRegion <= 3) {
								colFound = false;
							} else {
								colFound = true;
							}
							while (!timeTaken) {

								if (regionFree[currentRegion]) {

									System.out
											.println("region=" + currentRegion
													+ "beeCounterLive="
													+ beeCounterLive
													+ ",powerCounterForActivatePastry="
													+ bonusBees);

									beeSlots[beeCounterLive][0] = currentRegion;
									beeSlots[beeCounterLive][1] = i;
									beeSlots[beeCounterLive][2] = -1;
									beeSlots[beeCounterLive][3] = beeCounterLive;

									regionFree[currentRegion] = false;

									timeTaken = true;
									System.out.println("after region seated");
									continue;
								}

								if (colFound) {
									currentRegion += 1;
									if (currentRegion >= 8) {
										colFound = false;
										currentRegion = regionForX(beeState[i][0]);
									}
									continue;
								}
								currentRegion -= 1;
								if (currentRegion < 0) {
									colFound = true;
									currentRegion = regionForX(beeState[i][0]);
								}
							}

							beeCounterLive++;

							if (beeCounterLiveForNumberBee + i == beeCount)
								beeCounterLiveFlag[0] = false;

							beeCounterLiveFlag[i] = false;
							System.out.println("beeCounterLiveFlag[i]="
									+ beeCounterLiveFlag[i]);
						}

					} else {
						// With every walker slot used, landed bees keep falling with the plain
						// down animation.
						if (beeAnimPlayer[i].getAnimTime() >= 160) {
							setBeeAnim(i, 3);
						}
						beeState[i][1] += beeState[i][6];
					}
				}

				// Each walker is updated in the pass of the bee it came from. Until it arrives,
				// moveSmash steers it; after arrival it sinks with the smash stages, to y 290 at
				// stage 3, 305 at stage 5, and to 350 at stage 9, where stage 9 is marked 2.
				if (beeCounterLive <= 8 + bonusBees) {
					for (int j = 0; j < beeCounterLive; j++) {
						if (beeSlots[j][2] != 1 && beeSlots[j][1] == i) {
							moveSmash(beeSlots[j][0], 10, j, beeSlots[j][1]);
						}

						if (beeSlots[j][1] == i && beeSlots[j][2] == 1
								&& beeSlots[j][3] == j) {
							for (int k = 0; k < 8; k++) {
								if (collisionStates[k][3] == 1
										&& beeSlots[j][0] == k
										&& smashState[beeSlots[j][3]][1] < 290) {
									smashState[beeSlots[j][3]][1] += beeState[i][6];
								} else if (collisionStates[k][5] == 1
										&& beeSlots[j][0] == k
										&& smashState[beeSlots[j][3]][1] < 305) {
									smashState[beeSlots[j][3]][1] += beeState[i][6];
								}

								if (collisionStates[k][9] == 1
										&& beeSlots[j][0] == k
										&& smashState[beeSlots[j][3]][1] != 350) {
									if (smashState[beeSlots[j][3]][1] <= 340)
										smashState[beeSlots[j][3]][1] += beeState[i][6];
									else if (smashState[beeSlots[j][3]][1] > 340) {
										collisionStates[k][9] = 2;
										smashState[beeSlots[j][3]][1] = 350;
									}
								}
							}
						}
					}
				}

				// Once the last bee has entered the screen (y > 0), the column is recycled so bees
				// keep coming.
				if (beeState[beeCount - 1][1] > 0) {
					beeCounterFlag = true;

					spawnBees();
				}
			}
		}
	}

	/**
	 * Regions are 30 pixels wide across x 0-239. Example: x 95 gives region 3; any x outside that
	 * range gives region 1.
	 */
	public int regionForX(int i) {

		int retValue = 1;
		for (int j = 0; j < 8; j++) {
			if (i >= j * 30 && i < (j + 1) * 30) {
				retValue = j;
				break;
			}
		}

		return retValue;
	}

	/**
	 * Example: region 3 has its centre at 3 * 30 + 15 = 105.
	 */
	public int regionCenter(int region) {
		return (region * 30 + (30 / 2));
	}

	/**
	 * Falls until y plus the walker's y offset reaches 275; with offset -4 it stops at y 279 or
	 * more. It then walks toward the target region, homes in on the region centre from the side it
	 * came from, and once neither applies marks itself arrived, starting stage 0's timer.
	 */
	public void moveSmash(int region, int desiredState, int beeIndex,
			int realPos) {
		if (smashState[beeIndex][1] + beeOffsets[beeIndex][2] < 275) {
			smashState[beeIndex][1] += beeState[realPos][6];
			beeDropped[region] = true;

		} else {
			if (smashState[beeIndex][1] >= 260) {
				currentRegion = regionForX(smashState[beeIndex][0]
						+ beeOffsets[beeIndex][1]);

				if (currentRegion < region) {
					// beeDropped[region] is true only on the first walking frame, so the walk
					// animation starts once and is then refreshed every 160 ms.
					if (beeDropped[region]) {
						setSmashAnim(beeIndex, 1);
						beeDropped[region] = false;
						beeOffsets[beeIndex][1] = smashAnimPlayer[beeIndex]
								.getX();
						smashState[beeIndex][3] = 1;
					} else if (smashAnimPlayer[beeIndex].getAnimTime() >= 160
							&& smashState[beeIndex][3] == 1) {
						setSmashAnim(beeIndex, 1);
						beeOffsets[beeIndex][1] = smashAnimPlayer[beeIndex]
								.getX();
					}
					smashState[beeIndex][0] += beeState[realPos][6];
					caught[beeIndex] = true;
				} else if (currentRegion >= region + 1) {
					if (beeDropped[region]) {
						smashState[beeIndex][3] = 0;
						setSmashAnim(beeIndex, 0);
						beeDropped[region] = false;

						beeOffsets[beeIndex][1] = smashAnimPlayer[beeIndex]
								.getX();
					} else if (smashAnimPlayer[beeIndex].getAnimTime() >= 160
							&& smashState[beeIndex][3] == 0) {
						setSmashAnim(beeIndex, 0);

						beeOffsets[beeIndex][1] = smashAnimPlayer[beeIndex]
								.getX();
					}
					smashState[beeIndex][0] -= beeState[realPos][6];
					caught[beeIndex] = false;
				} else {
					if (smashState[beeIndex][0] + beeOffsets[beeIndex][1] <= regionCenter(region)
							&& smashState[beeIndex][0] + beeOffsets[beeIndex][1] > region
									* 30 && caught[beeIndex]) {
						if (smashAnimPlayer[beeIndex].getCurrentFrameIndex() != 1
								|| smashAnimPlayer[beeIndex]
										.getCurrentFrameIndex() == 36) {
							smashState[beeIndex][3] = 1;
							setSmashAnim(beeIndex, 1);
						}

						smashState[beeIndex][0] += beeState[realPos][6];

					} else if (smashState[beeIndex][0] + beeOffsets[beeIndex][1] >= regionCenter(region)
							&& smashState[beeIndex][0] + beeOffsets[beeIndex][1] < (region + 1)
									* 30 && !caught[beeIndex]) {
						if (smashAnimPlayer[beeIndex].getCurrentFrameIndex() != 0
								|| smashAnimPlayer[beeIndex]
										.getCurrentFrameIndex() == 35) {
							smashState[beeIndex][3] = 0;
							setSmashAnim(beeIndex, 0);

						}
						smashState[beeIndex][0] -= beeState[realPos][6];

					} else {
						beeSlots[beeIndex][2] = 1;
						regionTimes[region][0] = System.currentTimeMillis();
						smashState[beeIndex][3] = 3;
						setSmashAnim(beeIndex, 3);
						intf.updateTimer();
					}
				}
			}
		}
	}

	/**
	 * During a type 2 effect the effect animation plays for its first 500 ms, and after that a
	 * translucent band covers the zone from y 240 - rectHeight, 13 pixels taller than the zone.
	 */
	public void paintBackground(Graphics g) {

		gridMap.drawFrame(g, 0, 0, 0, 0);
		if (powerUpAnimPlayer.getCurrentFrameIndex() == 9
				&& powerUpAnimPlayer.getAnimTime() < 500
				&& currPowerUp[0] == 2 && currPowerUp[4] != 0) {
			if (powerUpAnimPlayer.update(frameCount)) {
				powerUpAnimPlayer.drawCurrentFrame(g, 120, 210, 0);
			}
		} else if (currPowerUp[0] == 2 && currPowerUp[4] != 0
				&& powerUpAnimPlayer.getAnimTime() >= 500) {
			g.setColor(0x0999F4);
			fillTranslucentRect(g, 0, 240 - rectHeight, 240, (rectHeight + 13),
					80);
		}
		paintRegions(g);
	}

	/**
	 * Clears every stage time except ignoreTo and every stage state except ignoreFrom, so a region
	 * holds at most one running timestamp and one shown stage.
	 */
	public void resetRegionStages(int ignoreTo, int ignoreFrom, int index) {
		for (int j = 0; j < 10; j++) {
			if (j != ignoreTo) {
				regionTimes[index][j] = -1;
			}
			if (j != ignoreFrom) {
				collisionStates[index][j] = 0;
			}
		}
	}

	public void onRegionSmashed(int region) {
		// nothing happens when a region reaches its third smash stage
	}

	// Each region steps through ten smash stages, one every 500 ms
	public void animateSmash(int region, int acc) {
		if (System.currentTimeMillis() >= regionTimes[region][0] + 500
				&& regionTimes[region][0] != -1) {
			regionTimes[region][1] = System.currentTimeMillis();

			collisionStates[region][0] = 1;

			resetRegionStages(1, 0, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][1] + 500
				&& regionTimes[region][1] != -1) {
			regionTimes[region][2] = System.currentTimeMillis();
			collisionStates[region][1] = 1;

			resetRegionStages(2, 1, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][2] + 500
				&& regionTimes[region][2] != -1) {
			regionTimes[region][3] = System.currentTimeMillis();
			collisionStates[region][2] = 1;
			resetRegionStages(3, 2, region);

			onRegionSmashed(beeSlots[acc][3]);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][3] + 500
				&& regionTimes[region][3] != -1) {
			regionTimes[region][4] = System.currentTimeMillis();
			collisionStates[region][3] = 1;

			resetRegionStages(4, 3, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][4] + 500
				&& regionTimes[region][4] != -1) {
			regionTimes[region][5] = System.currentTimeMillis();
			collisionStates[region][4] = 1;

			resetRegionStages(5, 4, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][5] + 500
				&& regionTimes[region][5] != -1) {
			regionTimes[region][6] = System.currentTimeMillis();
			collisionStates[region][5] = 1;

			resetRegionStages(6, 5, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][6] + 500
				&& regionTimes[region][6] != -1) {
			regionTimes[region][7] = System.currentTimeMillis();
			collisionStates[region][6] = 1;

			resetRegionStages(7, 6, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][7] + 500
				&& regionTimes[region][7] != -1) {
			regionTimes[region][8] = System.currentTimeMillis();
			collisionStates[region][7] = 1;

			resetRegionStages(8, 7, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][8] + 500
				&& regionTimes[region][8] != -1) {
			regionTimes[region][9] = System.currentTimeMillis();
			collisionStates[region][8] = 1;

			resetRegionStages(9, 8, region);

			return;
		} else if (System.currentTimeMillis() >= regionTimes[region][9] + 500
				&& regionTimes[region][9] != -1) {
			regionTimes[region][9] = -1;
			collisionStates[region][9] = 1;

			resetRegionStages(9, 9, region);
		}
	}

	/**
	 * Advances the stages of arrived walkers first, then draws each region at x i * 30, y 260:
	 * frame 56 (even) or 67 (odd) when idle, or that frame plus j + 1 for the shown stage j. A
	 * region whose stage 9 is 2 gets no frame.
	 */
	public void paintRegions(Graphics m) {
		if (beeCounterLive > 0) {

			for (int i = 0; i < beeCounterLive; i++) {
				if (beeSlots[i][2] == 1) {
					animateSmash(beeSlots[i][0], i);
				}
			}
		}

		for (int i = 0; i < 8; i++) {
			int j = 0;
			while (j < 10) {

				if (collisionStates[i][j] != 1) {
					if (collisionStates[i][1] != 1
							&& collisionStates[i][1] != 2
							&& collisionStates[i][2] != 1
							&& collisionStates[i][2] != 2
							&& collisionStates[i][3] != 1
							&& collisionStates[i][3] != 2
							&& collisionStates[i][4] != 1
							&& collisionStates[i][4] != 2
							&& collisionStates[i][5] != 1
							&& collisionStates[i][5] != 2
							&& collisionStates[i][6] != 1
							&& collisionStates[i][6] != 2
							&& collisionStates[i][7] != 1
							&& collisionStates[i][7] != 2
							&& collisionStates[i][0] != 1
							&& collisionStates[i][0] != 2
							&& collisionStates[i][8] != 1
							&& collisionStates[i][8] != 2
							&& collisionStates[i][9] != 1
							&& collisionStates[i][9] != 2) {
						if (i % 2 == 0)
							powerUpMap.drawFrame(m, 56, i * 30, 260, 0);
						else
							powerUpMap.drawFrame(m, 67, i * 30, 260, 0);
					}
					j++;
					continue;
				}

				if (i % 2 == 0)
					powerUpMap.drawFrame(m, 56 + j + 1, i * 30, 260, 0);
				else
					powerUpMap.drawFrame(m, 67 + j + 1, i * 30, 260, 0);
				break;
			}
		}
	}

	/**
	 * The bar has 8 - powerCounter segments 18 pixels apart from y 25 plus an end piece. Example:
	 * powerCounter 2 gives 6 segments and the end piece at y 133.
	 */
	public void paintHud(Graphics m) {
		gridMap.drawFrame(m, 2, 0, 3, 0);

		for (int i = 0; i < 8 - powerCounter; i++) {
			gridMap.drawFrame(m, 3, 0, 25 + i * 18, 0);
		}

		gridMap.drawFrame(m, 4, 0, 25 + (8 - powerCounter) * 18, 0);
		setFont(intf.fontItalic);

		if (intf.state != 17) {
			drawString(m, "SCORE    ", 100, 10, Graphics.TOP
					| Graphics.HCENTER);
			drawString(m, "" + score, 170, 10, Graphics.TOP
					| Graphics.HCENTER);
		}
	}

	/**
	 * Smashed bees keep their animation; special bees use the same animation shifted by 35.
	 */
	public void setBeeAnim(int i, int animState) {
		if (beeAnimPlayer[i].getCurrentFrameIndex() == 8
				|| beeAnimPlayer[i].getCurrentFrameIndex() == 43) {
			return;
		}
		if (beeState[i][2] == 1) {
			beeAnimPlayer[i].setAnimation(animState + 35);
		} else
			beeAnimPlayer[i].setAnimation(animState);
	}

	/**
	 * Sets the zone offset used by the smash tests: 11 for sideways moves, 17 for diagonals, 18
	 * for vertical. Example: with rectHeight 50, a vertical bee can be smashed for y in (208,
	 * 258].
	 */
	public void setBeeDrop(int i) {
		if (beeState[i][3] != 2 && beeState[i][3] != 3) {
			if (beeState[i][3] != 4 && beeState[i][3] != 5
					&& beeState[i][3] != 6 && beeState[i][3] != 7) {
				if (beeState[i][3] == 0 || beeState[i][3] == 1) {
					beeState[i][5] = 11;
				}
				return;
			}
			beeState[i][5] = 17;
			return;
		}
		beeState[i][5] = 18;
	}

	/**
	 * Walkers from special bees use the animation shifted by 35, as in setBeeAnim.
	 */
	public void setSmashAnim(int i, int animState) {
		if (smashState[i][2] == 1) {
			smashAnimPlayer[i].setAnimation(animState + 35);
		} else
			smashAnimPlayer[i].setAnimation(animState);
	}

	public void paintPowerUp(Graphics g) {
		// On an even, nonzero drop count, once the power-up passes y 80, scheduleAnimation(true)
		// runs; it clears powerBar, so this fires once until a power-up is used or leaves the
		// screen.
		if (currPowerUp[2] > 80 && powerUpDisp % 2 == 0 && powerUpDisp != 0
				&& powerBar == true) {
			scheduleAnimation(true);
			stopSound();
		}

		if (currPowerUp[2] >= 25 && currPowerUp[2] < 320
				&& currPowerUp[3] == 0 && currPowerUp[4] == 0) {

			switch (currPowerUp[0]) {

			case 0:
			case 1:
			case 2:
			case 3:
				// The first time each type reaches y 240 - rectHeight + 10 (200 with the default
				// zone), the game stops on info screen 17 with message 18 + type.
				if (currPowerUp[2] >= 240 - rectHeight + 10
						&& timerFlags[currPowerUp[0] + 2] == 1) {
					timerFlags[currPowerUp[0] + 2] = 0;
					powerUpActive = true;
					intf.messageIndex = (18 + currPowerUp[0]);

					if (currPowerUp[0] == 3) {
						if (beeSlots[0][0] % 2 == 0) {
							powerUpAnimPlayer.setAnimation(3);
						} else {
							powerUpAnimPlayer.setAnimation(3);
						}
					} else {
						powerUpAnimPlayer.setAnimation(4 + currPowerUp[0]);
					}

					intf.state = 17;
					updateSoftKeys();

					stopSound();
				}
				if (intf.state != 17) {

					if (powerUpAnimPlayer.update(frameCount)) {
						powerUpAnimPlayer.drawCurrentFrame(g, currPowerUp[1],
								currPowerUp[2], 0);
					}
				} else {
					if (powerUpAnimPlayer.update(frameCount)) {
						powerUpAnimPlayer.drawCurrentFrame(g, currPowerUp[1],
								currPowerUp[2], 0);
					}
				}
				break;
			default:
				break;
			}
		}

		// Ending an effect returns to phase 1 with a new timestamp: types 0, 1 and 3 end on the
		// next paint, and type 2 after 18000 ms plus elapsedTime, when it also clears the type.
		if (currPowerUp[4] == 1 && currPowerUp[3] == 2) {
			switch (currPowerUp[0]) {
			case 0:
			case 1:
				currPowerUp[4] = 0;
				currPowerUp[3] = 1;
				powerUpTime = System.currentTimeMillis();
				return;
			case 2:
				if (System.currentTimeMillis() >= powerUpTime + (6 * 3000)
						+ elapsedTime) {
					currPowerUp[4] = 0;
					currPowerUp[3] = 1;
					currPowerUp[0] = -1;
					elapsedTime = 0;
					powerUpTime = System.currentTimeMillis();
					return;
				}
				break;
			case 3:
				powerUpTime = System.currentTimeMillis();
				currPowerUp[4] = 0;
				currPowerUp[3] = 1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws bees between y 25 and 340 and every walker; any exception is printed and swallowed, so
	 * a failing frame is only partly drawn.
	 */
	public void paintBees(Graphics g) {
		try {
			for (int i = 0; i < beeCount; i++) {

				if (beeState[i][1] <= 340 && beeState[i][1] >= 25) {
					// The first special bee to reach y 240 - rectHeight + 19 stops play with info
					// message 17.
					if (beeState[i][1] >= 240 - rectHeight + 19
							&& timerFlags[1] == 1 && beeState[i][2] == 1) {
						timerFlags[1] = 0;
						powerUpActive = true;
						intf.messageIndex = 17;
						intf.state = 17;
						powerUpTime = System.currentTimeMillis();

						updateSoftKeys();

						stopSound();
					}

					if (beeAnimPlayer[i].getCurrentFrameIndex() != 8
							&& beeAnimPlayer[i].getCurrentFrameIndex() != 43) {
						beeAnimPlayer[i].update(frameCount);
						beeAnimPlayer[i].drawCurrentFrame(g, beeState[i][0],
								beeState[i][1], 0);
					} else {
						if (beeAnimPlayer[i].update(frameCount)) {
							beeAnimPlayer[i].drawCurrentFrame(g, beeState[i][0],
									beeState[i][1], 0);
						}

						// A smashed bee is moved to y 500 after 500 ms of its smash animation,
						// taking it out of play; on a score that is a multiple of 20 a DelayThread
						// is also scheduled.
						if (beeAnimPlayer[i].getAnimTime() >= 500) {
							if (score % 20 == 0) {
								stopSound();
								scheduleAnimation(false);
							}
							beeState[i][1] = 500;
						}
					}
				}
				if (i < beeCounterLive) {

					if (smashState[i][3] == 3
							&& smashAnimPlayer[i].getAnimTime() >= 160) {
						setSmashAnim(i, 3);
					}
					smashAnimPlayer[i].update(frameCount);
					smashAnimPlayer[i].drawCurrentFrame(g, smashState[i][0],
							smashState[i][1], 0);
				}
			}
			setFont(intf.fontNormal);
			checkLevelDone();

			// On the first painted frame of a level the game stops once for info message 16.
			if (timerFlags[0] == 1) {
				timerFlags[0] = 0;

				powerUpActive = true;

				intf.messageIndex = 16;
				intf.state = 17;
				intf.scrollOffset = 0;
				updateSoftKeys();

				stopSound();
			}
		} catch (Exception e) {
			System.out.println("Error: " + e);
		}
	}

	public void refreshDigit() {
		if (randomPending) {
			pickNewDigit();
			randomPending = false;
		}
	}

	/**
	 * Draws again until the digit differs from the one before. Example: after 4 any digit but 4
	 * can follow.
	 */
	public void pickNewDigit() {
		previousDigit = targetDigit;
		targetDigit = randomRange(0, 9);
		while (targetDigit == previousDigit) {
			previousDigit = targetDigit;
			targetDigit = randomRange(0, 9);
		}
	}

	/**
	 * Tracks the bees and power-ups inside the smash zone and draws the digit
	 * the player has to press.
	 */
	public void paintTargetDigit(Graphics g) {
		int shown = 0;
		int beesEntered = 0;
		int powerUpEntered = 0;
		// The power-up counts as in the zone from y 250 - rectHeight to 240, and bees from 240
		// plus their zone offset minus rectHeight to 240; leaving below 240 decrements the count.
		if (currPowerUp[2] >= 250 - rectHeight && currPowerUp[2] <= 240) {
			if (!bottomActive) {
				if (lastSmashCount <= 0) {
					lastSmashIndex = -1;
				}
				lastSmashCount++;
				powerUpEntered++;
				if (lastSmashCount == 1) {
					activity = true;
				} else if (lastSmashCount > 1) {
					activity = false;
				}
				bottomActive = true;
			}
		} else if (currPowerUp[2] > 240 && bottomActive) {
			bottomActive = false;
			lastSmashCount--;
		}
		for (int i = 0; i < beeCount; i++) {
			if (beeState[i][1] >= 240 + beeState[i][5] - rectHeight
					&& beeState[i][1] < 240) {
				if (!animationStatus[i]) {
					// While a type 2 effect is active a bee loses 2 speed on entering the zone,
					// and once the effect has ended it regains 2 on leaving.
					if (currPowerUp[0] == 2 && currPowerUp[4] != 0) {
						beeState[i][6] = beeState[i][6] - 2;
					}
					if (lastSmashCount <= 0) {
						lastSmashIndex = -1;
					}
					lastSmashCount++;
					if ((++beesEntered == 0 && powerUpEntered == 1 || beesEntered == 1
							&& powerUpEntered == 0)
							&& (lastSmashCount > 0 || lastSmashCount <= 0)) {
						lastSmashCount = beesEntered;
					}
					if (lastSmashCount != 1
							&& (beesEntered != lastSmashCount + 1 || lastSmashCount != 0)) {
						if (lastSmashCount > 1) {
							activity = false;
						}
					} else {
						activity = true;
					}
					animationStatus[i] = true;
				}
			} else if (beeState[i][1] >= 240 && animationStatus[i]) {
				animationStatus[i] = false;
				if (currPowerUp[0] == 2 && currPowerUp[4] == 0) {
					beeState[i][6] = beeState[i][6] + 2;
				}
				lastSmashCount--;
				if (lastSmashCount > 0) {
					activity = false;
				} else if (lastSmashCount <= 0) {
					activity = true;
				}
			}
			if (beeState[i][1] >= 240 + beeState[i][5] - rectHeight
					&& beeState[i][1] <= 240
					|| currPowerUp[2] >= 250 - rectHeight
					&& currPowerUp[2] <= 240) {
				// A new digit is requested only when the zone count differs from the count at the
				// previous check, equals 1, and activity is set; refreshDigit then picks it once
				// and clears the request.
				if (lastSmashCount != lastSmashIndex && lastSmashCount > 0) {
					if (lastSmashCount != lastSmashIndex && lastSmashCount == 1
							&& activity) {
						randomPending = true;
						activity = false;
					}
				} else {
					randomPending = false;
				}
				shown++;
				lastSmashIndex = lastSmashCount;
				refreshDigit();
			}
		}
		// The digit is hidden on info screens and once every walker slot is used; with
		// powerCounter 0 it sits at y 154, just above the bar's end piece.
		if (shown > 0 && intf.state != 17) {
			setFont(intf.fontHuge);
			if (beeCounterLive != 8 + bonusBees) {
				drawString(g, "" + targetDigit, 120,
						25 + (8 - powerCounter) * 18 - 15, 17);
			}
		}
	}

	/**
	 * Smashes every bee in its window (zone offset added to both ends): 2 points for a special bee
	 * and 1 for others, once per bee because smashed frames are skipped. A power-up in the zone is
	 * moved to y 500 and applied, except type 1 when a bee was also in the window.
	 */
	public void smashBees() {
		int plus = 0;

		for (int i = 0; i < beeCount; i++) {
			if ((beeState[i][1] > ((240 + beeState[i][5]) - rectHeight) && beeState[i][1] <= (240 + beeState[i][5]))) {
				if (beeAnimPlayer[i].getCurrentFrameIndex() != 8
						&& beeAnimPlayer[i].getCurrentFrameIndex() != 43) {
					if (beeState[i][2] == 1)
						score += 2;
					else {
						score += 1;
						if (currPowerUp[0] == 2
								&& currPowerUp[4] == 1) {
							beeState[i][6] = beeState[i][6] + 2;
						}
					}
				}
				setBeeAnim(i, 8);
			}
			if ((beeState[i][1] > ((240 + beeState[i][5]) - rectHeight) && beeState[i][1] <= (240 + beeState[i][5]))) {
				plus = 1;
			}
		}
		if (currPowerUp[2] >= (250 - rectHeight)
				&& currPowerUp[2] <= 240) {
			currPowerUp[2] = 500;
			powerBar = true;

			if (plus == 0 || currPowerUp[0] != 1) {
				if (currPowerUp[0] == 1) {
					intf.updateTimer();
				}
				applyPowerUp(currPowerUp[0]);
			}
		}

		checkLevelDone();
	}

	/**
	 * To activate a powerup
	 */
	public void applyPowerUp(int type) {
		// Recorded so that after a type 1 updatePowerUp forces the next drop to be type 0.
		currPowerUp[5] = type;

		switch (type) {

		// Type 0 widens the zone up to two steps, 50 to 68 to 86; type 1 narrows it. Example:
		// powerCounter 2 drops to 1 and rectHeight goes 86 to 68, while 0 drops to -1 and
		// rectHeight becomes 32.
		case 0:
			if (powerCounter < 2)
				powerCounter++;

			if (powerCounter == 1)
				rectHeight = 68;
			else if (powerCounter == 2)
				rectHeight = 86;
			else if (powerCounter == 0)
				rectHeight = 50;
			break;
		case 1:
			if (powerCounter >= 0 && powerCounter <= 2)
				powerCounter--;

			if (powerCounter == 1)
				rectHeight -= 18;
			else if (powerCounter == 2)
				rectHeight -= 18;
			else if (powerCounter == 0)
				rectHeight = 50;
			else if (powerCounter == -1)
				rectHeight = 32;
			break;
		case 2:
			elapsedTime = 0;
			powerUpAnimPlayer.setAnimation(9);
			break;
		// Type 3 frees the region of walker bonusBees - 1 and clears its stages, letting one more
		// walker land there.
		case 3:
			bonusBees++;
			regionFree[beeSlots[bonusBees - 1][0]] = true;
			for (int l = 0; l < 10; l++) {
				regionTimes[beeSlots[bonusBees - 1][0]][l] = -1;
				collisionStates[beeSlots[bonusBees - 1][0]][l] = 0;
			}
			break;
		default:
			break;
		}

		currPowerUp[4] = 1; // Activate
		currPowerUp[3] = 2;
		powerUpTime = System.currentTimeMillis();
	}

	/**
	 * The level ends when at least 8 + bonusBees walkers have landed and every region's stage 9 is
	 * 2; the end image loads only once.
	 */
	public void checkLevelDone() {
		int l = 1;
		if (beeCounterLive >= 8) {

			for (int j = 0; j < 8; j++) {
				if (collisionStates[j][9] != 2) {
					l = 0;
					break;
				}
			}

			if (beeCounterLive >= 8 + bonusBees && l != 0) {
				if (intf.revengeImage == null) {
					intf.revengeImage = ResourceLoader.getImage(1026);
				}

				intf.state = 10;
				stopSound();
				updateSoftKeys();
			}
		}
	}

	/**
	 * Marks all bees as convertible again; spawnBees calls it after recycling the column.
	 */
	public void resetBeeFlags() {
		for (int j = 0; j < beeCount; j++) {
			beeCounterLiveFlag[j] = true;
		}
	}

	/** Schedules a DelayThread to run after 500 ms */
	public void scheduleAnimation(boolean battleTime) {
		// battleTime also resets the drop count and clears powerBar; each call creates its own
		// Timer.
		if (battleTime) {
			powerUpDisp = 0;
			powerBar = false;
		}
		try {
			Timer displayTimer = new Timer();
			displayTimer.schedule(new DelayThread(this), 500L);
		} catch (Exception e) {
		}
	}
}
