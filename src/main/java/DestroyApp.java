import java.util.TimerTask;

/** Ends the app once the exit question was answered. */
public class DestroyApp extends TimerTask {
	GameScreen game;

	public DestroyApp(GameScreen game) {
		this.game = game;
	}

	public void run() {
		game.midlet.destroyApp(true);
	}
}
