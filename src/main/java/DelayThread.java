import java.util.TimerTask;

/** Half a second after the music was stopped for an event of the game, brings back the game's music if play goes on. */
public class DelayThread extends TimerTask {
	GameScreen game;

	public DelayThread(GameScreen game) {
		this.game = game;
	}

	public void run() {
		if (game.intf.state == 9 && game.gameSound)
			game.playSound(1);
	}
}
